/*
 * Wraps a TextDocumentServiceV318 and forwards its one operation, inlineCompletion, to the wrapped
 * service inside the withErrorHandling block inherited from BaseErrorHandlingDecorator. Instances
 * come from the TextDocumentServiceV318.withErrorHandling extension declared next to the larger
 * text-document decorator.
 */
package ai.grazie.code.lsp.server.services.delegate

import ai.grazie.code.lsp.server.features.InlineCompletionItem
import ai.grazie.code.lsp.server.features.InlineCompletionList
import ai.grazie.code.lsp.server.features.InlineCompletionParams
import ai.grazie.code.lsp.server.features.TextDocumentServiceV318
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.jsonrpc.messages.Either

internal class ErrorHandlingTextDocumentV318Decorator(private val delegate: TextDocumentServiceV318) :
    BaseErrorHandlingDecorator(), TextDocumentServiceV318 {
    override fun inlineCompletion(params: InlineCompletionParams) : CompletableFuture<Either<List<InlineCompletionItem>, InlineCompletionList>> =
        withErrorHandling { delegate.inlineCompletion(params) }
}
