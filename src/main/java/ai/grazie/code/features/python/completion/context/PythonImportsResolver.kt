/*
 * Resolves a Python import reference made from a given file into candidate source files. resolve
 * chains three path sources in order: paths relative to the importing file's directory, paths
 * under each workspace root, and a cached file search. It then expands directories into their
 * children and caps the results by count and time. Next it drops the importing file itself,
 * non-files, non-Python languages and oversized files, and emits each distinct file once at offset
 * 0. Each lookup tries the dotted source alone, then the source plus the imported name unless that
 * name is "*".
 */
package ai.grazie.code.features.python.completion.context

import ai.grazie.code.features.common.completion.cachedIn
import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.features.common.completion.takeUntilTimeout
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.DEFAULT_CONCURRENCY
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take

class PythonImportsResolver<Path>(
    internal val fs: FileSystemProvider.ReadOnly<Path>,
    internal val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val languageProvider: LanguageProvider<Path>,
    private val searchCache: SuspendableCache<ImportedQualifiedName, List<Path>> = Caching.suspendable(500, 60000),
    internal val configuration: Configuration = Configuration(),
) : ResolveProvider<Path, ImportedQualifiedName> {

    /**
     * Decided only by the language reported for the path, not by its extension or contents.
     */
    suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == Language.python

    data class Configuration(
        val searchEverywhereLimit: Int = DEFAULT_SEARCH_EVERYWHERE_LIMIT,
        val searchEverywhereTimeout: Duration = DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
        val fileSizeLimit: Long = DEFAULT_FILE_SIZE_LIMIT,
        val concurrency: Int = DEFAULT_CONCURRENCY,
    ) {
        companion object {
            const val DEFAULT_SEARCH_EVERYWHERE_LIMIT = 50
            val DEFAULT_SEARCH_EVERYWHERE_TIMEOUT: Duration = 300.milliseconds
            const val DEFAULT_FILE_SIZE_LIMIT = 1024L * 1024L // 1 MB
            /**
             * Any concurrency below 1 is treated as "use the coroutines library default" when
             * workspace roots are merged.
             */
            const val DEFAULT_CONCURRENCY = -1
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override suspend fun resolve(
        path: Path,
        reference: ImportedQualifiedName
    ): Flow<SourcePosition<Path>> = flow {
        // Relative candidates come first, so they survive the count limit and the distinct step
        // ahead of workspace and search results.
        emitAll(resolveRelativeImportSource(path, reference))
        emitAll(resolveImportSourceStartingFromWorkspaceRoots(reference))
        emitAll(resolveImportSourceByFileSearch(reference))
    }
        .flatMapConcat {
            // A directory is replaced by its direct children only, one level deep; take applies
            // after this expansion, so children count against the limit.
            if (fs.isFile(it)) flowOf(it) else fs.list(it).asFlow()
        }.take(configuration.searchEverywhereLimit)
        .takeUntilTimeout(configuration.searchEverywhereTimeout)
        .filter { importedSource ->
            importedSource != path // Make sure that source is not the same path given to the resolve function
        }
        .filter { importedSource ->
            fs.isFile(importedSource)
        }
        .filter { importedSource ->
            when (languageProvider.language(importedSource)) {
                // In the case when actually imported file has Language.none,
                // or it has Language.python (which is a source that we want)
                // we allow it to be included, otherwise we ignore it as a candidate
                Language.none, Language.python -> true
                else -> false
            }
        }
        .filter { importedSource -> // add some filter to filter file sizes
            fs.size(importedSource) <= configuration.fileSizeLimit
        }
        .distinct()
        .map {
            // Offset 0 points at the start of the file.
            SourcePosition(it, 0)
        }

    private suspend fun resolveRelativeImportSource(
        path: Path,
        iqn: ImportedQualifiedName
    ): Flow<Path> {
        // A path without a parent yields no relative candidates instead of failing.
        val parent = fs.parent(path) ?: return emptyFlow()
        return resolveImportSourceFrom(parent, iqn)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private suspend fun resolveImportSourceStartingFromWorkspaceRoots(
        iqn: ImportedQualifiedName
    ): Flow<Path> {
        // Below 1 falls back to the kotlinx.coroutines DEFAULT_CONCURRENCY imported at the top,
        // not the -1 constant in Configuration.
        val effectiveConcurrency = if (configuration.concurrency < 1) {
            DEFAULT_CONCURRENCY
        } else {
            configuration.concurrency
        }
        // Relative imports only make sense from the importing file's directory, so workspace roots
        // are skipped for them.
        return if (isRelativeImport(iqn)) emptyFlow()
        else workspaceProvider.workspaceRoots().flatMapMerge(concurrency = effectiveConcurrency) { root ->
            resolveImportSourceFrom(root, iqn)
        }
    }

    private suspend fun resolveImportSourceByFileSearch(
        iqn: ImportedQualifiedName
    ): Flow<Path> = if (isRelativeImport(iqn)) emptyFlow()
    else flow {
        // For "from a.b import c" this searches [a, b] and then [a, b, c], so c is found whether
        // it is a module or a member of b.
        emitAll(resolveImportSourceByFileSearch(iqn.source))
        iqn.name?.takeIf { it != "*" }?.let {
            emitAll(resolveImportSourceByFileSearch(iqn.source + it))
        }
    }.cachedIn(searchCache, iqn)

    internal suspend fun resolveImportSourceFrom(
        dir: Path,
        iqn: ImportedQualifiedName
    ): Flow<Path> = flow {
        resolveImportSourceFrom(dir, iqn.source)?.let {
            emit(it)
        }
        iqn.name?.takeIf { it != "*" }?.let {
            resolveImportSourceFrom(dir, iqn.source + it)?.let {
                emit(it)
            }
        }
    }

    /**
     * A leading "." element marks a relative import such as "from . import x".
     */
    private fun isRelativeImport(iqn: ImportedQualifiedName) = iqn.source.firstOrNull() == "."

    private suspend fun resolveImportSourceByFileSearch(source: List<String>): Flow<Path> {
        // Search results are matched against the last element of the source
        val nameWithoutExtension = source.lastOrNull() ?: return emptyFlow()

        return fileSearch.searchFiles(
            source,
            FileSearchProvider.Type.FilesAndDirectories,
            configuration.searchEverywhereLimit
        )
            .takeUntilTimeout(configuration.searchEverywhereTimeout)
            .filter { path ->
                val fileName = fs.name(path)
                // && binds tighter than ||: a file matches when its name without the extension
                // equals the last element ("b.py" matches "b"), and a directory must match
                // exactly.
                fs.isFile(path) && fileName.substringBeforeLast('.') == nameWithoutExtension || fs.isDirectory(path) && fileName == nameWithoutExtension
            }
    }

    private suspend fun resolveImportSourceFrom(
        dir: Path,
        source: List<String>
    ): Path? {
        var current = dir
        // Index of the first non-dot element equals the number of leading dots, e.g. [".", ".",
        // "pkg", "mod"] gives 2; with no dots it is 0, and repeat(-1) climbs nothing.
        val relativeDots = source.indexOfFirst { it != "." }
        // One dot means the starting directory itself, so only dots beyond the first climb to a
        // parent; running out of parents means no result.
        repeat(relativeDots - 1) {
            current = fs.parent(current) ?: return null
        }

        // Walks every segment after the dots except the last, e.g. from /x/y with [".", ".",
        // "pkg", "mod"] it climbs to /x, enters /x/pkg, then resolves mod there.
        source.drop(relativeDots.coerceAtLeast(0)).dropLast(1).forEach {
            current = fs.fromRelativeString(current, it) ?: return null
        }
        return resolveLastImportedSourceElement(current, source.last())
    }

    private suspend fun resolveLastImportedSourceElement(
        dir: Path,
        last: String
    ): Path? {
        // A package directory wins over a module file of the same name.
        val pkg = fs.fromRelativeString(dir, last)
        if (fs.isDirectory(pkg)) {
            return pkg
        }

        // Falls back to a module file "<last>.py" in the same directory; if neither exists the
        // lookup yields null and nothing is emitted.
        val module = fs.fromRelativeString(dir, "$last.py")
        if (fs.isFile(module)) {
            return module
        }
        return null
    }
}
