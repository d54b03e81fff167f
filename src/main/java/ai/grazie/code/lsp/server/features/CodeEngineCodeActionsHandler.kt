/*
 * Combines two fixed inner handlers into one code-action handler. Capabilities are merged and
 * de-duplicated, and code actions are concatenated with the documentation handler's first.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.lsp.server.services.LanguageService
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionParams

class CodeEngineCodeActionsHandler : CodeActionsHandler {

    private val handlers: List<CodeActionsHandler> = listOf(
        WriteDocumentationCodeActionsHandler(),
        FixIssuesCodeActionsHandler(),
    )

    override fun capabilities(): List<String> {
        // distinct keeps the first occurrence, so a capability that both handlers report appears
        // only once.
        return handlers.flatMap { it.capabilities() }.distinct()
    }

    override fun codeActions(params: CodeActionParams, languageService: LanguageService): List<CodeAction> {
        return handlers.flatMap { it.codeActions(params, languageService) }
    }
}
