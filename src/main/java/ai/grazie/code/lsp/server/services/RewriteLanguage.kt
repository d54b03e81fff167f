/*
 * Wraps a rewrite request's parameters in a suspendable function. When invoked, it turns the
 * request URI into a path and asks JVMLanguageProvider for that file's language.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.lsp.server.features.CodeRewriteParams
import kotlinx.coroutines.CoroutineScope

internal class RewriteLanguage(
    private val params: CodeRewriteParams,
) : suspend (CoroutineScope) -> Language {
    override suspend fun invoke(scope: CoroutineScope): Language {
        // The path is resolved on each invocation, not when the object is built.
        val targetFile = params.uri.resolveAsURItoPath()
        return JVMLanguageProvider.language(targetFile)
    }
}
