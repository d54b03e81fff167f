/*
 * Wraps another retry strategy: a TooManyRequests error that carries retryAfter waits exactly that
 * long, attempts below 2 retry at once, and later attempts use the wrapped strategy's delay.
 */
package ai.grazie.api.gateway.client.indexing

import ai.grazie.client.common.retry.ClientRetryStrategy
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.utils.mpp.time.Duration

internal class HttpExponentialRetryStrategy(private val strategy: ClientRetryStrategy) : ClientRetryStrategy {
    override fun getDelay(attempt: Int, exception: Throwable): Duration {
        if (exception is HTTPStatusException.TooManyRequests) {
            // This check comes first, so a server-given retryAfter applies even to attempts 0 and
            // 1.
            exception.retryAfter?.let {
                return it
            }
        }
        // Early attempts are retried without delay
        if (attempt < 2) return Duration.ZERO
        return strategy.getDelay(attempt, exception)
    }
}
