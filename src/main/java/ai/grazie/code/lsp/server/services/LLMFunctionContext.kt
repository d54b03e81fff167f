/*
 * Bundles a language client, a ClientRequester and a UUID string into one immutable value.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.features.ClientRequester
import org.eclipse.lsp4j.services.LanguageClient

class LLMFunctionContext(
    val client: LanguageClient,
    val clientService: ClientRequester,
    val uuid: String,
)
