/*
 * Declares an lsp4j JSON-RPC service whose segment prefix names the request "models/chat".
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import java.util.concurrent.CompletableFuture

@JsonSegment("models")
interface ModelsHandler {
    /**
     * Takes no parameters and completes the future with a list of models.
     */
    @JsonRequest("chat")
    fun chat(): CompletableFuture<List<Model>>

}
