package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.search.structure.scan.FilterStructureSearchProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform

/** Finds lines by reading every file under a folder. */
class ScanContentSearchProvider<Path>(private val fs: FileSystemProvider.ReadOnly<Path>) {
    /**
     * One matching line: [line] counts from 1 and [text] has its surrounding whitespace trimmed.
     */
    data class Match<Path>(val path: Path, val line: Int, val text: String)

    /**
     * Walks the same tree; [search] passes a filter that refuses folders, so only files are read.
     */
    private val files = FilterStructureSearchProvider(fs)

    /** The lines of the files below [root] in which [regex] occurs; [Match.line] counts from 1. */
    fun search(root: Path, regex: Regex): Flow<Match<Path>> =
        files.search(root) { _, isDirectory -> !isDirectory }.transform { path ->
            fs.readText(path).lineSequence().forEachIndexed { index, line ->
                if (regex.containsMatchIn(line)) emit(Match(path, index + 1, line.trim()))
            }
        }
}
