/*
 * Offers one quickfix code action, tagged as LLM generated, that passes the request's diagnostics
 * to the "jetbrains.ai.fixIssue" command. The command's arguments are the joined diagnostic
 * messages and a range, widened to an enclosing syntax node when one is found.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService
import ai.grazie.code.lsp.server.services.LanguageService
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.Range

class FixIssuesCodeActionsHandler : CodeActionsHandler {
    override fun capabilities(): List<String> {
        return listOf("quickfix")
    }

    override fun codeActions(params: CodeActionParams, languageService: LanguageService): List<CodeAction> {
        val diagnostics = params.context.diagnostics
        // No action is offered when there are no diagnostics or when the language has no syntax
        // handler.
        if (diagnostics.isEmpty()) return emptyList()

        val syntaxHandler = languageService.syntaxHandler ?: return emptyList()
        return listOf(
            CodeActionExtended("Fix with AI Assistant").apply {
                // Two diagnostics with messages "a" and "b" give the single argument "a; b",
                // followed by the range.
                this.command =
                    Command("Fix issues", "jetbrains.ai.fixIssue", listOf(diagnostics.joinToString(separator = "; ", transform = { it.message }), getRange(params, syntaxHandler)))
                this.kind = "quickfix"
                this.tags = mutableListOf(CodeActionTag.LLMGenerated.id)
            }
        )
    }

    fun getRange(
        params: CodeActionParams,
        syntaxHandler: SyntaxHandler,
    ): Range {
        val path = params.textDocument.uri.resolveAsURItoPath()
        // Blocks the calling thread until the document's text has been loaded by path.
        val fileContents = runBlocking { LSPDocumentProvider.charsByPath(path) }
        val containingRange = syntaxHandler.findLimitedContainingNodeRange(
            params.range,
            fileContents,
            250
        )
        // Falls back to the requested range when no containing node is found.
        return containingRange ?: params.range
    }
}
