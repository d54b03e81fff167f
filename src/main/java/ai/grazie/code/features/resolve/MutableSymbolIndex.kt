/*
 * Keeps per-file symbol lists for a workspace tree in a concurrent map. Construction starts a
 * recursive walk on the IO dispatcher that indexes each non-excluded file. `update` re-indexes one
 * file, and `find` waits for that first walk before searching.
 */
package ai.grazie.code.features.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.model.WorkspaceProvider
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** The symbols of the files under [root], by file; indexing starts in the background at construction. */
class MutableSymbolIndex<Path : Any>(
    private val root: Path,
    private val collectors: List<CommonSymbolCollector<Path>>,
    private val select: FileSystemProvider.Select<Path>,
    private val read: FileSystemProvider.Read<Path>,
    private val languageProvider: LanguageProvider<Path>,
    private val workspace: WorkspaceProvider<Path>,
) {
    private class Entry(val language: Language, val symbols: List<CommonSymbolCollector.Symbol>)

    private val entries = ConcurrentHashMap<Path, Entry>()
    private val indexing = CoroutineScope(Dispatchers.IO).async { indexTree(root) }

    private suspend fun indexTree(path: Path) {
        if (workspace.isExcluded(path)) return
        // A directory that cannot be listed counts as empty, so the walk goes on past it.
        if (select.isDirectory(path)) runCatching { select.list(path) }.getOrDefault(emptyList()).forEach { indexTree(it) } else update(path)
    }

    /** Indexes the file at [path] anew. */
    suspend fun update(path: Path) {
        val language = languageProvider.language(path)
        val fileCollectors = collectors.filter { it.language == language }
        // A file whose language has no collector keeps whatever entry it had; it is not removed.
        if (fileCollectors.isEmpty()) return
        val symbols = runCatching { read.readText(path) }.getOrNull()?.let { text -> fileCollectors.flatMap { it.collectSymbols(text) } }
        // An unreadable file loses its entry, so a deleted file drops out once it is updated.
        if (symbols == null) entries.remove(path) else entries[path] = Entry(language, symbols)
    }

    /** Where symbols named [name] are declared, those in files of [language] first. */
    suspend fun find(name: String, language: Language): List<SourcePosition<Path>> {
        indexing.await()
        val found = entries.flatMap { (path, entry) ->
            entry.symbols.filter { it.name == name }.map { entry.language to SourcePosition(path, it.offset) }
        }
        // A descending sort on the Boolean puts matches in the given language first; the sort is
        // stable, so others keep map order.
        return found.sortedByDescending { it.first == language }.map { it.second }
    }
}
