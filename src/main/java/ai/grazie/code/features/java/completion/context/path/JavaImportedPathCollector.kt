/*
 * Finds the Java files that a given source file imports and emits them as completion context
 * paths. The collector hands the origin file and all of its providers to
 * JavaAiCompletionUtils.collectImportedFiles. It keeps only results whose language falls in the
 * Java completion set and tags each one with the label "Imported". A Configuration value decides
 * whether the origin's own package is passed along, and it supplies the search limit and timeout.
 */
package ai.grazie.code.features.java.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.java.completion.context.JavaAiCompletionUtils
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * The package cache is a field held for the whole life of the instance, so lookups cached during
 * one emitPaths call stay available to later calls.
 */
class JavaImportedPathCollector<Path : Any>(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    private val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val packageProvider: PackageProvider<Path>,
    private val importsProvider: ImportsProvider<Path>,
    private val packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    private val configuration: Configuration,
) : PathCollector<Path> {

    /**
     * The package name of origin is looked up on every call, but takeIf turns it into null when
     * excludeCurrentPackage is false, so with the default settings no current package reaches
     * collectImportedFiles.
     */
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        emitAll(
            JavaAiCompletionUtils.collectImportedFiles(
                languageProvider,
                origin,
                currentPackage = packageProvider.getPackageName(origin).takeIf { configuration.excludeCurrentPackage },
                fs,
                textSearchProviderPlain,
                textSearchProviderRegex,
                fileSearch,
                packageProvider,
                importsProvider,
                configuration.searchEverywhereLimit,
                configuration.searchEverywhereTimeout,
                packageCache
            )
                .filter { languageProvider.language(it) in LanguageSet.Completion.Jet.java }
                .map { ContextPath(it, "Imported") }
        )
    }

    /**
     * The fields go unchanged to collectImportedFiles. With the defaults, the current package is
     * not passed, the limit is 50 and the timeout is 300 ms.
     */
    data class Configuration(
        val excludeCurrentPackage: Boolean = DEFAULT_EXCLUDE_CURRENT_PACKAGE,
        val searchEverywhereLimit: Int = DEFAULT_SEARCH_EVERYWHERE_LIMIT,
        val searchEverywhereTimeout: Duration = DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    ) {
        companion object {
            const val DEFAULT_EXCLUDE_CURRENT_PACKAGE: Boolean = false
            const val DEFAULT_SEARCH_EVERYWHERE_LIMIT: Int = 50
            val DEFAULT_SEARCH_EVERYWHERE_TIMEOUT: Duration = 300.toDuration(DurationUnit.MILLISECONDS)
        }
    }
}
