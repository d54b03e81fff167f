/*
 * Registers Kotlin with the server as a service offering completion and documentation, backed by
 * the shared syntax handler object.
 */
package ai.grazie.code.lsp.server.languages.kotlin

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.services.Capabilities
import ai.grazie.code.lsp.server.services.LanguageService

open class KotlinLanguageService(private val clients: Clients) : LanguageService {
    override val syntaxHandler: KotlinSyntaxHandler = KotlinSyntaxHandler

    override val capabilities: Array<Capabilities> = arrayOf(Capabilities.COMPLETION, Capabilities.DOCUMENTATION)

    /**
     * This is a getter, so each access creates a new handler bound to the same clients.
     */
    override val completionHandler: KotlinCompletionHandler get() =
        KotlinCompletionHandler(clients)
}
