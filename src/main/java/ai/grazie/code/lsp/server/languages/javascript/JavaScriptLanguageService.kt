/*
 * Declares the JavaScript language service, which offers completion and documentation and pairs
 * the JavaScriptSyntaxHandler object with a completion handler.
 */
package ai.grazie.code.lsp.server.languages.javascript

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.services.Capabilities
import ai.grazie.code.lsp.server.services.LanguageService

open class JavaScriptLanguageService(private val clients: Clients) : LanguageService {
    override val syntaxHandler: JavaScriptSyntaxHandler = JavaScriptSyntaxHandler

    override val capabilities: Array<Capabilities> = arrayOf(Capabilities.COMPLETION, Capabilities.DOCUMENTATION)

    /**
     * Being a getter, it constructs a new JavaScriptCompletionHandler on every access.
     */
    override val completionHandler: JavaScriptCompletionHandler
        get() = JavaScriptCompletionHandler(clients)
}
