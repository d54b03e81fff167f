/*
 * Decorates another ClientRetryStrategy, choosing a delay per attempt and falling back to the
 * wrapped one only when neither the early-attempt rule nor a server-supplied delay applies.
 */
package ai.grazie.api.gateway.client.api.indexing

import ai.grazie.client.common.retry.ClientRetryStrategy
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.utils.mpp.time.Duration

internal class HttpExponentialRetryStrategy(
    private val strategy: ClientRetryStrategy
) : ClientRetryStrategy {
    override fun getDelay(attempt: Int, exception: Throwable): Duration {
        // Early attempts are retried without delay
        if (attempt < 2) {
            return Duration.ZERO
        }
        // Honour the server-provided retry delay when one is given
        if (exception is HTTPStatusException.TooManyRequests) {
            val retryAfter = exception.retryAfter
            if (retryAfter != null) {
                return retryAfter
            }
        }
        // For example, attempt 3 failing with TooManyRequests but a null retryAfter lands here.
        return (strategy.getDelay(attempt, exception))
    }
}
