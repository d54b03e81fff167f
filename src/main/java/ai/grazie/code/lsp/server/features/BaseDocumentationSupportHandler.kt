/*
 * Turns a documentation request into a generation job. The file's text is read, the selected LSP
 * range is converted into a text range over that text, and the subclass picks the nearest
 * documentation target. When a target exists, the startCodeGeneration callback runs before the
 * response is returned already completed, carrying the request uuid and the insertion range.
 * Otherwise the response has an empty id and a -1,-1 range.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService
import ai.grazie.text.TextRange
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

abstract class BaseDocumentationSupportHandler : DocumentationSupportHandler {
    abstract fun findNearestDocumentationTargetForCaret(
        documentationParams: DocumentationParams
    ): DocumentationTarget?

    override fun document(
        params: CodeDocumentParams,
        uuid: String,
        startCodeGeneration: (Path, TextRange, String, Boolean) -> Unit
    ): CompletableFuture<CodeDocumentResponse> {
        val targetFile = params.uri.resolveAsURItoPath()
        // runBlocking holds the calling thread until the text is read, because the range
        // conversion below needs it.
        val documentText = runBlocking { LSPDocumentProvider.charsByPath(targetFile) }
        val range = params.selectedRange.toCETextRange(documentText)
        val target = findNearestDocumentationTargetForCaret(DocumentationParams(documentText, range))
        return if (target != null) {
            startCodeGeneration(targetFile, range, target.id.orEmpty(), target.addNewlineAfter)
            CompletableFuture.completedFuture(CodeDocumentResponse(uuid, target.rangeToInsertDoc))
        } else {
            CompletableFuture.completedFuture(
                CodeDocumentResponse(
                    "",
                    Range(
                        Position(-1, -1),
                        Position(-1, -1)
                    )
                )
            )
        }
    }
}
