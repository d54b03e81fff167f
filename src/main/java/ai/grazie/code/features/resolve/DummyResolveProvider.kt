/*
 * Resolves the name at an offset in two steps. It first tries the first local resolver registered
 * for the file's language. Only if that finds nothing does it look the identifier up by name in
 * the project-wide symbol index. Files outside the configured languages, or with no local resolver
 * for their language, resolve to nothing.
 */
package ai.grazie.code.features.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.toList

/** Resolves by name alone: to a definition in the same file when there is one, else to the symbols of that name in [index]. */
class DummyResolveProvider<Path : Any, Document>(
    private val index: MutableSymbolIndex<Path>,
    private val localResolveProviders: List<CommonLocalResolveProvider<Path, Document>>,
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val languages: LanguageSet,
) {
    suspend fun resolve(path: Path, offset: Int): Flow<SourcePosition<Path>> {
        val language = languageProvider.language(path)
        if (language !in languages) return emptyFlow()
        val localResolveProvider = localResolveProviders.firstOrNull { it.language == language } ?: return emptyFlow()
        // The local flow is drained into a list so its emptiness can be tested before falling
        // back.
        val local = localResolveProvider.resolve(path, offset).toList()
        if (local.isNotEmpty()) return local.asFlow()
        val text = documentProvider.charsByPath(path) ?: return emptyFlow()
        // The identifier is looked up again on fresh text; a caret that is neither on nor just
        // after an identifier gives nothing.
        val identifier = localResolveProvider.identifierAt(text, offset) ?: return emptyFlow()
        return index.find(identifier.text.toString(), language).asFlow()
    }
}
