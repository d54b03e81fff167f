/*
 * Runs coroutine jobs in GlobalScope and keeps each one under a caller-given UUID until it
 * completes, so cancel can stop it by that id.
 */
package ai.grazie.code.lsp.server.features

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.annotations.VisibleForTesting

object CancellableCoroutineManager {
    private val activeCoroutines = ConcurrentHashMap<UUID, Job>()

    fun launchCancellable(uuid: UUID, block: suspend CoroutineScope.() -> Unit): Job {
        val job = GlobalScope.launch {
            block()
        }
        activeCoroutines[uuid] = job
        // The handler is registered after the put, so a job that has already finished is still
        // removed at once.
        job.invokeOnCompletion {
            activeCoroutines.remove(uuid)
        }

        return job
    }

    fun cancel(uuid: UUID) {
        // An unknown uuid is a no-op here.
        activeCoroutines[uuid]?.cancel()
        activeCoroutines.remove(uuid)
    }

    @VisibleForTesting
    fun getActiveCoroutines(): ConcurrentHashMap<UUID, Job> = activeCoroutines
}
