/*
 * Adds the inline completion call of the newer text document protocol interface. Each request goes
 * unchanged to the wrapped enriched text document service.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.features.EnrichedTextDocumentService
import ai.grazie.code.lsp.server.features.InlineCompletionItem
import ai.grazie.code.lsp.server.features.InlineCompletionList
import ai.grazie.code.lsp.server.features.InlineCompletionParams
import ai.grazie.code.lsp.server.features.TextDocumentServiceV318
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.jsonrpc.messages.Either

open class CodeEngineTextDocumentServiceV318(
  private val textDocumentService: EnrichedTextDocumentService
): TextDocumentServiceV318 {
  /**
   * Returns the delegate's future as it is. That future may hold a plain item list or a completion
   * list. This class adds no handling of errors or cancellation.
   */
  override fun inlineCompletion(params: InlineCompletionParams): CompletableFuture<Either<List<InlineCompletionItem>, InlineCompletionList>> {
    return textDocumentService.inlineCompletion(params)
  }
}
