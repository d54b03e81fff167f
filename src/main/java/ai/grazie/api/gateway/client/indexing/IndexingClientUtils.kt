/*
 * Runs suspend calls under HTTP backoff with up to ten attempts. Failures that a retry cannot
 * change are not retried: not found, unauthorized, forbidden, content too large and status 410.
 * Any other failure is retried.
 */
package ai.grazie.api.gateway.client.indexing

import ai.grazie.annotation.TestOnly
import ai.grazie.client.common.retry.withHttpBackoff
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.exceptions.HttpExceptionBase

object IndexingClientUtils {
    const val HTTP_GONE = 410

    /**
     * Setting this to false makes every failure non-retryable.
     */
    @TestOnly
    var backoffEnabled: Boolean = true

    /**
     * The flag is read on each failure, so changing it while a call is running affects the next
     * retry decision.
     */
    internal suspend fun <T> backoff(body: suspend () -> T): T =
        withHttpBackoff(maxAttempts = 10, shouldRetry = { exception: Throwable -> (backoffEnabled && shouldRetry(exception))}) { body() }

    /**
     * Throwables that are not HTTP exceptions, such as I/O errors, fall to the last branch and are
     * retried. For example, an HTTP exception with status 503 is retried, while one with status
     * 410 is not.
     */
    private fun shouldRetry(exception: Throwable): Boolean = when (exception) {
        is HTTPStatusException.NotFound -> false
        is HTTPStatusException.Unauthorized -> false
        is HTTPStatusException.Forbidden -> false
        is HTTPStatusException.ContentTooLarge -> false
        is HttpExceptionBase -> when (exception.status) {
            HTTP_GONE -> false
            else -> true
        }
        else -> true
    }
}
