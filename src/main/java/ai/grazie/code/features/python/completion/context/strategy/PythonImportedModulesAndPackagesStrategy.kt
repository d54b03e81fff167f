/*
 * Builds a context-collection strategy for Python completion that gathers the files of imported
 * modules and packages. A PythonImportsResolver maps imported names to paths, and a
 * PythonImportsPathCollector uses it to gather candidate paths. PathContextCollector then reads
 * each path in full through FullFileExtractor. The contexts are scored by
 * FileLinesIOUContextScorer and picked by MetricFilteringSortingPicker on FileLinesIOUKey. A
 * second factory wraps the same construction in the legacy delegate interface and adds a
 * pre-scoring limit and a soft scoring timeout.
 */
package ai.grazie.code.features.python.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUContextScorer
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUKey
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.python.completion.context.PythonImportsResolver
import ai.grazie.code.features.python.completion.context.path.PythonImportsPathCollector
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
 * Default arguments are evaluated on each call, so callers that pass no searchCache or cache get
 * fresh instances here. To share search results between strategies, pass one searchCache
 * explicitly.
 */
fun <Path, Document> pythonImportedModulesAndPackagesStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearchAPI: FileSearchProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>> = Caching.suspendable(500, 60000),
    configuration: PythonImportedModulesAndPackagesStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> {
    // The resolver and the path collector read the same pathCollectorConfiguration, so the
    // resolver's limits, timeout and concurrency stay in step with the collector's settings.
    val resolver = PythonImportsResolver(
        fs = fs,
        workspaceProvider = workspaceProvider,
        fileSearch = fileSearchAPI,
        languageProvider = languageProvider,
        searchCache = searchCache,
        configuration = configuration.pathCollectorConfiguration.let {
            // Only these four fields are copied into the resolver's own Configuration type; any
            // other field of pathCollectorConfiguration reaches the path collector alone.
            PythonImportsResolver.Configuration(it.searchEverywhereLimit, it.searchEverywhereTimeout, it.fileSizeLimit, it.concurrency)
        },
    )
    // The collector takes the resolver as a dependency, so import resolution runs through the
    // searchCache given above.
    val pathCollector = PythonImportsPathCollector(
        importsProvider = importsProvider,
        pythonImportsResolver = resolver,
        languageProvider = languageProvider,
        configuration = configuration.pathCollectorConfiguration,
    )
    // Scoring and picking each use one component, both keyed on file-line IoU. Other strategy-wide
    // settings come from commonStrategyConfiguration.
    return ContextCollectionStrategy(
        collector = PathContextCollector(pathCollector, FullFileExtractor(documentProvider)),
        rawScorers = listOf(FileLinesIOUContextScorer(documentProvider)),
        pickers = listOf(MetricFilteringSortingPicker(FileLinesIOUKey)),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache,
    )
}

/**
 * The searchCache default is evaluated once for this call and captured by the lambda below. Every
 * strategy that lambda builds therefore shares one search cache.
 */
fun <Path, Document> legacyPythonImportedModulesAndPackagesStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearchAPI: FileSearchProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: PythonImportedModulesAndPackagesStrategyConfiguration
): LegacyContextCollectionStrategy<Path> {
    // Each invocation builds a new strategy. Because cache is not passed, each strategy gets its
    // own default CurrentLineCache.
    val strategy = {
        pythonImportedModulesAndPackagesStrategy(
            languageProvider = languageProvider,
            fs = fs,
            documentProvider = documentProvider,
            workspaceProvider = workspaceProvider,
            fileSearchAPI = fileSearchAPI,
            importsProvider = importsProvider,
            searchCache = searchCache,
            configuration = configuration
        )
    }
    // preScoreLimit and softTimeout are applied only at this wrapper level and are not passed into
    // the inner strategy.
    return LegacyContextCollectionStrategyDelegate<Path>(
        strategy = strategy,
        name = "ImportedModulesAndPackages",
        description = "Python files from the imported modules and packages",
        softScoringTimeout = softTimeout,
        preScoringLimit = preScoreLimit
    )
}
