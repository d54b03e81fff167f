/*
 * Declares the Java language service, which offers completion and documentation, uses the shared
 * JavaSyntaxHandler object and provides a completion handler.
 */
package ai.grazie.code.lsp.server.languages.java

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.services.Capabilities
import ai.grazie.code.lsp.server.services.LanguageService

open class JavaLanguageService(private val clients: Clients) : LanguageService {
    override val syntaxHandler: JavaSyntaxHandler = JavaSyntaxHandler

    override val capabilities: Array<Capabilities> = arrayOf(Capabilities.COMPLETION, Capabilities.DOCUMENTATION)

    /**
     * A getter, so every access constructs a new JavaCompletionHandler with the same clients.
     */
    override val completionHandler: JavaCompletionHandler
        get() = JavaCompletionHandler(clients)
}
