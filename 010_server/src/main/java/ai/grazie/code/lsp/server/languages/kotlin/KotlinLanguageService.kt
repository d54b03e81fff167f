package ai.grazie.code.lsp.server.languages.kotlin

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.services.Capabilities
import ai.grazie.code.lsp.server.services.LanguageService

open class KotlinLanguageService(private val clients: Clients) : LanguageService {
    private val syntaxHandler: KotlinSyntaxHandler = KotlinSyntaxHandler

    private val capabilities: Array<Capabilities> = arrayOf(Capabilities.COMPLETION, Capabilities.DOCUMENTATION)

    override fun getSyntaxHandler(): KotlinSyntaxHandler = syntaxHandler

    override fun getCapabilities(): Array<Capabilities> = capabilities

    override fun getCompletionHandler(): KotlinCompletionHandler =
        KotlinCompletionHandler(clients)
}
