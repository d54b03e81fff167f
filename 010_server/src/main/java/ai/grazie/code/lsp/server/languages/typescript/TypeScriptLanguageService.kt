package ai.grazie.code.lsp.server.languages.typescript

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.services.Capabilities
import ai.grazie.code.lsp.server.services.LanguageService

open class TypeScriptLanguageService(private val clients: Clients): LanguageService {

    private val syntaxHandler = TypeScriptSyntaxHandler
    private val capabilities = arrayOf(Capabilities.COMPLETION, Capabilities.DOCUMENTATION)

    override fun getCompletionHandler(): TypeScriptCompletionHandler =
        TypeScriptCompletionHandler(clients)

    override fun getSyntaxHandler(): TypeScriptSyntaxHandler = syntaxHandler
    override fun getCapabilities(): Array<Capabilities> = capabilities
}
