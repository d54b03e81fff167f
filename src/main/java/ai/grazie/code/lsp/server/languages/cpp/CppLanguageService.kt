/*
 * Wires C++ support together. The shared CppSyntaxHandler object parses and classifies nodes, each
 * read of completionHandler creates a new CppCompletionHandler, and the service advertises both
 * completion and documentation.
 */
package ai.grazie.code.lsp.server.languages.cpp

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.DocumentCompletionHandler
import ai.grazie.code.lsp.server.features.SyntaxHandler
import ai.grazie.code.lsp.server.services.Capabilities
import ai.grazie.code.lsp.server.services.LanguageService

class CppLanguageService(private val clients: Clients) : LanguageService {
    override val syntaxHandler: SyntaxHandler = CppSyntaxHandler
    override val completionHandler: DocumentCompletionHandler get() = CppCompletionHandler(clients)
    override val capabilities: Array<Capabilities> = arrayOf(Capabilities.COMPLETION, Capabilities.DOCUMENTATION)
}
