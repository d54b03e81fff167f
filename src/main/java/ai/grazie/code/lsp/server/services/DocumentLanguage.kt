/*
 * Resolves the document URI in the parameters to a path and returns the language that
 * JVMLanguageProvider reports for that path, as a suspend function object that takes a coroutine
 * scope.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.lsp.server.features.CodeDocumentParams
import kotlinx.coroutines.CoroutineScope

internal class DocumentLanguage(
    private val params: CodeDocumentParams
) : suspend (CoroutineScope) -> Language {
    override suspend fun invoke(scope: CoroutineScope): Language {
        return JVMLanguageProvider.language(params.uri.resolveAsURItoPath())
    }
}
