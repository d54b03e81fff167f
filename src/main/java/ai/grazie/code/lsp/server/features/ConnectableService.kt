/*
 * Lets a service be attached after construction to a language client and, optionally, to the
 * server.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.lsp.server.server.LanguageServer
import org.eclipse.lsp4j.services.LanguageClient

interface ConnectableService {
    fun connect(client: LanguageClient, server: LanguageServer? = null)
}
