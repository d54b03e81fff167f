/*
 * Bundles Python support for the language server: a shared syntax handler, a completion handler,
 * and completion plus documentation capabilities.
 */
package ai.grazie.code.lsp.server.languages.python

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.services.Capabilities
import ai.grazie.code.lsp.server.services.LanguageService

internal open class PythonLanguageService(private val clients: Clients) : LanguageService {
    override val syntaxHandler: PythonSyntaxHandler = PythonSyntaxHandler

    /**
     * This is a getter, so each read builds a new handler over the same clients.
     */
    override val completionHandler: PythonCompletionHandler
        get() = PythonCompletionHandler(clients)

    override val capabilities: Array<Capabilities> = arrayOf(Capabilities.COMPLETION, Capabilities.DOCUMENTATION)
}
