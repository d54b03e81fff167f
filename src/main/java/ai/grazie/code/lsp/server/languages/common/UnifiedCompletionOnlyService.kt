/*
 * Provides a language service that offers completion alone. Each read of completionHandler builds
 * a fresh BaseCompletionHandler for the given language set. No syntax handler is supplied, and
 * COMPLETION is the sole advertised capability.
 */
package ai.grazie.code.lsp.server.languages.common

import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.BaseCompletionHandler
import ai.grazie.code.lsp.server.features.SyntaxHandler
import ai.grazie.code.lsp.server.services.Capabilities
import ai.grazie.code.lsp.server.services.LanguageService

open class UnifiedCompletionOnlyService(
    private val clients: Clients,
    private val languageSet: LanguageSet,
) : LanguageService {
    override val completionHandler: BaseCompletionHandler
        get() = BaseCompletionHandler(clients, languageSet)

    override val syntaxHandler: SyntaxHandler?
        get() = null

    override val capabilities: Array<Capabilities> = arrayOf(
        Capabilities.COMPLETION
    )
}
