package ai.grazie.code.lsp.server.features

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
        if (diagnostics.isEmpty()) return emptyList()

        val syntaxHandler = languageService.syntaxHandler ?: return emptyList()
        return listOf(
            CodeActionExtended("Fix with AI Assistant").apply {
                this.command =
                    Command("Fix issues", "jetbrains.ai.fixIssue", listOf(diagnostics.joinToString(separator = "; ", transform = FixIssuesCodeActionsHandlerCodeActionsIssueInfoClosure), getRange(params, syntaxHandler)))
                this.kind = "quickfix"
                this.tags = listOf(CodeActionTag.LLMGenerated.id)
            }
        )
    }

    fun getRange(
        params: CodeActionParams,
        syntaxHandler: SyntaxHandler,
    ): Range {
        val path = CodeEngineTextDocumentService.resolveAsURItoPath(params.textDocument.uri)
        val fileContents = runBlocking { LSPDocumentProvider.charsByPath(path) }
        val containingRange = findLimitedContainingNodeRange(
            syntaxHandler,
            params.range,
            fileContents,
            250
        )
        return containingRange ?: params.range
    }
}
