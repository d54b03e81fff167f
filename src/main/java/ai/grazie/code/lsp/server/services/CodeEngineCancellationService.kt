package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.features.CancelParams
import ai.grazie.code.lsp.server.features.CancellableCoroutineManager
import ai.grazie.code.lsp.server.features.CancellationHandler
import ai.grazie.code.lsp.server.features.CancellationResult
import ai.grazie.code.lsp.server.features.STREAMING_RESPONSE_METHODS
import java.util.UUID
import java.util.concurrent.CompletableFuture

/**
 * Service responsible for handling cancellation requests from the client.
 * It processes cancellation parameters, determines the method of operation, and delegates
 * appropriate task cancellations to the underlying [CancellableCoroutineManager].
 */
open class CodeEngineCancellationService(
    private val coroutineManager: CancellableCoroutineManager
) : CancellationHandler {
    override fun cancelRequest(params: CancelParams): CompletableFuture<CancellationResult> {
        if (params.method in STREAMING_RESPONSE_METHODS) {
            // UUID.fromString throws IllegalArgumentException on a malformed id. A bad uuid
            // therefore fails the same way as an unsupported method.
            val uuid = UUID.fromString(params.params.uuid)
            coroutineManager.cancel(uuid)
            // Always true once cancel returns. It does not report whether a task with this id
            // existed.
            return CompletableFuture.completedFuture(CancellationResult(true))
        } else {
            throw IllegalArgumentException("Unsupported cancellation method ${params.method}")
        }
    }
}
