/*
 * Extends the lsp4j TextDocumentService with a custom request that reports whether a position can
 * take completion, plus methods to build a symbol index for a workspace folder, register a service
 * per language, and serve inline completion.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.files.model.Language
import ai.grazie.code.lsp.server.services.LanguageService

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import org.eclipse.lsp4j.services.TextDocumentService

@JsonSegment("textDocument")
interface EnrichedTextDocumentService : TextDocumentService {
    /**
     * Under the textDocument segment, the method name sent on the wire is textDocument/ followed
     * by this constant.
     */
    @JsonRequest(TEXT_DOCUMENT_IS_AT_COMPLETABLE_POSITION)
    fun isAtCompletablePosition(params: IsAtCompletablePositionParams): CompletableFuture<Boolean>

    fun buildSymbolIndex(workspaceFolder: WorkspaceFolder)

    fun addLanguageService(language: Language, service: LanguageService)

    fun inlineCompletion(
        params: InlineCompletionParams,
    ): CompletableFuture<Either<List<InlineCompletionItem>, InlineCompletionList>>
}
