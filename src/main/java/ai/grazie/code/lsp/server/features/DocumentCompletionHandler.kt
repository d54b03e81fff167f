/*
 * Declares two completion entry points: standard LSP completion, answered as either a plain item
 * list or a CompletionList, and inline completion with the same either-shaped result.
 */
package ai.grazie.code.lsp.server.features

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionList
import org.eclipse.lsp4j.CompletionParams
import org.eclipse.lsp4j.jsonrpc.messages.Either

interface DocumentCompletionHandler {
    fun completion(params: CompletionParams): CompletableFuture<Either<List<CompletionItem>, CompletionList>>

    fun inlineCompletion(
        params: InlineCompletionParams,
    ): CompletableFuture<Either<List<InlineCompletionItem>, InlineCompletionList>>
}
