/*
 * Declares the lsp4j JSON-RPC request "/cancelRequest", which takes CancelParams and resolves to a
 * CancellationResult.
 */
package ai.grazie.code.lsp.server.features

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest

interface CancellationHandler {
    @JsonRequest("/cancelRequest")
    fun cancelRequest(params: CancelParams): CompletableFuture<CancellationResult>
}
