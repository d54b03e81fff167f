/*
 * Declares an LSP JSON-RPC inlineCompletion request under the textDocument318 segment, answered
 * asynchronously with either a list of items or an InlineCompletionList.
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import java.util.concurrent.CompletableFuture

@JsonSegment("textDocument318")
interface TextDocumentServiceV318 {
    @JsonRequest
    fun inlineCompletion(params: InlineCompletionParams): CompletableFuture<Either<List<InlineCompletionItem>, InlineCompletionList>>
}
