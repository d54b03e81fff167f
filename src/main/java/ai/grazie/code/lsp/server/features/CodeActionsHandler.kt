/*
 * Contract for code action providers: capabilities returns supported strings, and codeActions
 * builds actions for a request using a LanguageService.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.lsp.server.services.LanguageService

import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionParams

public interface CodeActionsHandler {
  public fun capabilities(): List<String>

  public fun codeActions(
    params: CodeActionParams,
    languageService: LanguageService
  ): List<CodeAction>
}
