/*
 * Registers TypeScript as a language service offering completion and documentation, backed by the
 * singleton TypeScript syntax handler.
 */
package ai.grazie.code.lsp.server.languages.typescript

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.services.Capabilities
import ai.grazie.code.lsp.server.services.LanguageService

open class TypeScriptLanguageService(private val clients: Clients): LanguageService {

    override val syntaxHandler = TypeScriptSyntaxHandler
    override val capabilities = arrayOf(Capabilities.COMPLETION, Capabilities.DOCUMENTATION)

    /**
     * Custom getter: each access builds a new completion handler around the same clients.
     */
    override val completionHandler: TypeScriptCompletionHandler get() =
        TypeScriptCompletionHandler(clients)
}
