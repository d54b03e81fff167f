/*
 * Builds a code-completion context strategy that gathers declarations from the modules and
 * packages a Python file imports. An import resolver, backed by a shared search cache, turns
 * imported names into paths. The imports path collector feeds those paths to a declarations
 * extractor. The resulting context items are scored by file-line IOU and then picked. The legacy
 * variant wraps that construction in a lambda and hands it to a delegate with a name, a
 * description, a pre-score limit and a soft timeout.
 */
package ai.grazie.code.features.python.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUContextScorer
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUKey
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.python.completion.context.PythonImportsResolver
import ai.grazie.code.features.python.completion.context.extractor.PythonDeclarationsContextExtractor
import ai.grazie.code.features.python.completion.context.path.PythonImportsPathCollector
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration

/**
 * Wires the resolver, path collector, context collector, scorer and picker into one
 * ContextCollectionStrategy. Only the configuration and the injected providers shape the result.
 * Unless another cache is passed, the per-strategy cache defaults to a CurrentLineCache over the
 * same documentProvider.
 */
fun <Path : Any, Document : Any> pythonImportedModulesAndPackagesDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearchAPI: FileSearchProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    declarationsProvider: PythonDeclarationsProvider<Path>,
    // Provides cache for (ContextCollectionStrategy -> PythonImportResolver)
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>> = Caching.suspendable(500, 60000),
    configuration: PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> {
    // The resolver receives searchCache, so resolved paths for an ImportedQualifiedName can be
    // reused across strategies that share the same cache instance.
    val pythonImportsResolver = PythonImportsResolver(
        fs, workspaceProvider, fileSearchAPI, languageProvider,
        searchCache,
        configuration.pathCollectorConfiguration.let {
            // The resolver settings are copied from the path collector configuration.
            // fileSizeLimit is never set by the strategy configuration, so it takes whatever
            // PythonImportsPathCollector.Configuration supplies for it.
            PythonImportsResolver.Configuration(it.searchEverywhereLimit, it.searchEverywhereTimeout, it.fileSizeLimit, it.concurrency)
        },
    )

    // The collector gets a second, separately built but equal pathCollectorConfiguration, because
    // that getter creates a new object on each access.
    val pythonImportsPathCollector = PythonImportsPathCollector(
        importsProvider,
        pythonImportsResolver,
        languageProvider,
        configuration.pathCollectorConfiguration
    )

    // Paths found from the imports are passed to the extractor, which pulls declarations from them
    // using configuration.declarationOptions.
    val pathContextCollector = PathContextCollector(
        pathCollector = pythonImportsPathCollector,
        contextExtractor = PythonDeclarationsContextExtractor(
            declarationsProvider,
            configuration.declarationOptions
        )
    )
    // The scorer and picker are paired through FileLinesIOUKey. The picker filters and sorts by
    // the metric stored under that key, so changing one without the other breaks the selection.
    return ContextCollectionStrategy(
        pathContextCollector,
        listOf(FileLinesIOUContextScorer(documentProvider, true)),
        listOf(MetricFilteringSortingPicker(FileLinesIOUKey)),
        workspaceProvider,
        documentProvider,
        configuration.commonStrategyConfiguration,
        cache,
    )
}

/**
 * Legacy strategies support
 */

fun <Path : Any, Document : Any> legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearchAPI: FileSearchProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    declarationsProvider: PythonDeclarationsProvider<Path>,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> {
    // A lambda rather than a built strategy: each time the delegate invokes it, a fresh resolver,
    // collector and strategy are created. All of them share the searchCache instance captured
    // here. No cache is passed, so each gets its own default CurrentLineCache.
    val strategy =
        {
            pythonImportedModulesAndPackagesDeclarationsStrategy(
                languageProvider = languageProvider,
                fs = fs,
                documentProvider = documentProvider,
                workspaceProvider = workspaceProvider,
                fileSearchAPI = fileSearchAPI,
                importsProvider = importsProvider,
                declarationsProvider = declarationsProvider,
                searchCache = searchCache,
                configuration = configuration,
            )
        }

    // The name and description strings identify this strategy to the legacy delegate.
    // preScoreLimit and softTimeout are passed to the delegate and are never used by the wrapped
    // strategy.
    return LegacyContextCollectionStrategyDelegate(
        "ImportedModulesAndPackagesDeclarations",
        "Python declarations from the imported modules and packages",
        strategy,
        preScoreLimit,
        softTimeout
    )
}
