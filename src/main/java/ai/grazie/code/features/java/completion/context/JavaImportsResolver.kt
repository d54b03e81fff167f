/*
 * Resolves imported qualified names in Java files to source positions. It bundles the file system,
 * plain and regex text search, file search, package lookup, a package cache and the limits; the
 * helper flows and searches in this package read these through it. isApplicable filters by
 * language, and resolve hands back a lazy flow.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class JavaImportsResolver<Path>(
        private val languageProvider: LanguageProvider<Path>,
        internal val fs: FileSystemProvider.ReadOnly<Path>,
        internal val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
        internal val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
        internal val fileSearch: FileSearchProvider<Path>,
        internal val packageProvider: PackageProvider<Path>,
        internal val packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
        internal val configuration: Configuration
) : ResolveProvider<Path, ImportedQualifiedName> {
    /**
     * Compares the language the provider reports for the path with Java, so callers can skip other
     * files before resolving.
     */
    suspend fun isApplicable(path: Path) = languageProvider.language(path) == Language.java

    /**
     * Every field has a default, so Configuration() gives a search limit of 50, a 300 ms timeout
     * and a file size limit of 1_048_576.
     */
    data class Configuration(
        val searchEverywhereLimit: Int = DEFAULT_SEARCH_EVERYWHERE_LIMIT,
        val searchEverywhereTimeout: kotlin.time.Duration = DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
        val fileSizeLimit: Long = DEFAULT_FILE_SIZE_LIMIT
    ) {
        companion object {
            const val DEFAULT_SEARCH_EVERYWHERE_LIMIT = 50
            val DEFAULT_SEARCH_EVERYWHERE_TIMEOUT: Duration = 300.toDuration(DurationUnit.MILLISECONDS)
            const val DEFAULT_FILE_SIZE_LIMIT = 1_048_576L // 1 MB
        }
    }

    /**
     * flow { } is cold: the closure runs again on each collect, so no search starts until a caller
     * collects the result.
     */
    override suspend fun resolve(
            path: Path,
            reference: ImportedQualifiedName,
    ): Flow<SourcePosition<Path>> = flow(JavaImportsResolverResolveClosure2(reference, path, this))

}
