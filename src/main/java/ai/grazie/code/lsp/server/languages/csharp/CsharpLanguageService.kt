/*
 * Registers C# with the server and advertises completion and documentation. The getter builds a
 * new completion handler on every access, while the syntax handler is the shared singleton.
 */
package ai.grazie.code.lsp.server.languages.csharp

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.services.Capabilities
import ai.grazie.code.lsp.server.services.LanguageService

open class CsharpLanguageService(private val clients: Clients): LanguageService {
    override val completionHandler: CsharpCompletionHandler get() = CsharpCompletionHandler(clients)

    override val syntaxHandler: CSharpSyntaxHandler = CSharpSyntaxHandler

    override val capabilities: Array<Capabilities>  =  arrayOf(
        Capabilities.COMPLETION,
        Capabilities.DOCUMENTATION
    )
}
