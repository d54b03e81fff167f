/*
 * Builds a Java code-completion context strategy and a legacy wrapper around it. Candidate files
 * come from three path sources: files near the current one by path distance, files in the same
 * package, and imported files. Package and imported files give declaration contexts, and all three
 * sources give full-file contexts. Every context is then scored by file-lines IoU and narrowed by
 * two pickers in turn. The package and imported path flows are shared, so both context collectors
 * read one upstream run of each instead of starting their own searches.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.AggregatedContextCollector
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
import ai.grazie.code.features.common.completion.context.path.shareIn
import ai.grazie.code.features.common.completion.context.path.PathDistancePathCollector
import ai.grazie.code.features.common.completion.context.picker.ByContextTypePicker
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUContextScorer
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUKey
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.java.completion.context.extractor.JavaDeclarationsContextExtractor
import ai.grazie.code.features.java.completion.context.path.JavaCurrentPackagePathCollector
import ai.grazie.code.features.java.completion.context.path.JavaImportedPathCollector
import ai.grazie.code.features.java.completion.context.providers.JavaDeclarationsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaImportsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.Duration

public fun <Path, Document> javaIouFileAndPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    declarationsProvider: JavaDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path> = RegexJavaPackageProvider(documentProvider),
    importsProvider: ImportsProvider<Path> = RegexJavaImportsProvider(documentProvider, languageProvider),
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    scope: CoroutineScope = CoroutineScope(EmptyCoroutineContext),
    configuration: JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> {
    // Only paths whose language is in the Java completion set are collected, with distance
    // settings taken from the configuration.
    val nearbyPaths = PathDistancePathCollector(
        LanguageSet.Completion.Jet.java, languageProvider, fs, workspaceProvider, configuration.pathDistanceCollectorConfiguration
    )
    // The package and imported collectors get the same packageCache, so a package lookup by either
    // can serve the other. With WhileSubscribed the upstream runs only while a collector below is
    // subscribed. A replay of Int.MAX_VALUE lets a subscriber that arrives late still receive
    // every path emitted so far.
    val packagePaths = JavaCurrentPackagePathCollector(
        languageProvider, fs, textSearchProviderPlain, workspaceProvider, fileSearch, packageProvider, packageCache
    ).shareIn(scope, SharingStarted.WhileSubscribed(), Int.MAX_VALUE)
    // Unlike the package collector, this one also uses the regex text search, the imports provider
    // and its own configuration block.
    val importedPaths = JavaImportedPathCollector(
        languageProvider,
        fs,
        textSearchProviderPlain,
        textSearchProviderRegex,
        fileSearch,
        packageProvider,
        importsProvider,
        packageCache,
        configuration.importedPathCollectorConfiguration
    ).shareIn(scope, SharingStarted.WhileSubscribed(), Int.MAX_VALUE)

    // The first collector turns package and imported paths into declaration contexts. The second
    // turns nearby, package and imported paths into full-file contexts. A file in the current
    // package can therefore show up twice, once as declarations and once as its whole text.
    val collectors = listOf(
        PathContextCollector(
            AggregatedPathCollector(listOf(packagePaths, importedPaths)),
            JavaDeclarationsContextExtractor(declarationsProvider)
        ),
        PathContextCollector(
            AggregatedPathCollector(listOf(nearbyPaths, packagePaths, importedPaths)),
            FullFileExtractor(documentProvider)
        )
    )

    val collector = AggregatedContextCollector(collectors)

    // This is the only scorer, so FileLinesIOUKey, which the first picker filters on, can only
    // come from it.
    val scorers = listOf(FileLinesIOUContextScorer(documentProvider))

    // The first picker drops contexts below iouThreshold and caps the count at preSortLimit before
    // sorting and at postSortLimit after. The second picker selects contexts whose type is the
    // declarations extractor's context type.
    val pickers = listOf(
        MetricFilteringSortingPicker(
            FileLinesIOUKey,
            threshold = configuration.iouThreshold,
            limitBefore = configuration.preSortLimit,
            limitAfter = configuration.postSortLimit,
        ),
        ByContextTypePicker(JavaDeclarationsContextExtractor.contextType),
    )

    // The default cache is keyed to the current line of the document, and the current-file length
    // limit comes from the common configuration.
    return ContextCollectionStrategy(
        contextCollector = collector,
        contextScorers = scorers,
        contextPickers = pickers,
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        cache = cache,
        configuration = configuration.commonStrategyConfiguration
    )
}

/**
 * Gives the same strategy through the legacy interface. No scope or cache is passed, so each build
 * of the inner strategy uses a new default CoroutineScope and a CurrentLineCache.
 */
public fun <Path, Document> legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    declarationsProvider: JavaDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path> = RegexJavaPackageProvider(documentProvider),
    importsProvider: ImportsProvider<Path> = RegexJavaImportsProvider(documentProvider, languageProvider),
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> {
    // The first two strings are the strategy's name and its human-readable description.
    // preScoreLimit and softTimeout go only to the delegate, not to the inner strategy.
    return LegacyContextCollectionStrategyDelegate(
        "IouFileAndPackagePublicAndImportedDeclarations",
        "One best Java file by IoU metric if its IoU is greater or equal than a configurable threshold, then as by PackagePublicAndImportedDeclarations",
        {
            // configuration has to be named here, because the scope parameter sits between
            // packageCache and configuration in the builder's parameter list.
            javaIouFileAndPackageAndImportedDeclarationsStrategy(
                languageProvider,
                fs,
                documentProvider,
                textSearchProviderPlain,
                textSearchProviderRegex,
                workspaceProvider,
                fileSearch,
                declarationsProvider,
                packageProvider,
                importsProvider,
                packageCache,
                configuration = configuration
            )
        },
        preScoreLimit,
        softTimeout,
    )
}
