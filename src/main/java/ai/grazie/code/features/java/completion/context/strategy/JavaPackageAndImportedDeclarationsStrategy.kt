/*
 * Assembles a Java completion context strategy that gathers files in the current file's package
 * and files reached through its imports, then extracts Java declarations from them. Two path
 * collectors are built from the shared providers and one package cache. An aggregated collector
 * joins them, and it is paired with a declarations extractor inside a path-based context
 * collector. The legacy variant wraps the same builder in a delegate that adds a pre-score limit
 * and a soft timeout. Package and import lookups default to RegexJavaPackageProvider and
 * RegexJavaImportsProvider built on the document provider, so callers pass their own only to
 * replace them.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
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
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration

/**
 * Builds a ready strategy from the given providers. The defaults for packageProvider,
 * importsProvider, packageCache and cache are created fresh on each call, so two calls share a
 * package cache only if the caller passes the same one in.
 */
fun <Path, Document> javaPackageAndImportedDeclarationsStrategy(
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
    configuration: JavaPackageAndImportedDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> {
    // Collects paths for the current package. It takes no configuration, so
    // pathCollectorConfiguration tunes only the imported-path collector below.
    val javaCurrentPackagePathCollector = JavaCurrentPackagePathCollector(
        languageProvider,
        fs,
        textSearchProviderPlain,
        workspaceProvider,
        fileSearch,
        packageProvider,
        packageCache,
    )
    // Receives the same packageCache instance as the collector above, so both collectors work
    // through one cache rather than separate ones.
    val javaImportedPathCollector = JavaImportedPathCollector(
        languageProvider,
        fs,
        textSearchProviderPlain,
        textSearchProviderRegex,
        fileSearch,
        packageProvider,
        importsProvider,
        packageCache,
        configuration.pathCollectorConfiguration,
    )
    // Context comes only from paths: no linguistic collectors are used, and allContextPicker is
    // the sole picker. The list order places the current-package collector before the imported
    // one.
    return ContextCollectionStrategy(
        PathContextCollector(
            AggregatedPathCollector(
                listOf(
                    javaCurrentPackagePathCollector,
                    javaImportedPathCollector,
                )
            ),
            JavaDeclarationsContextExtractor(declarationsProvider),
        ),
        linguisticContextCollectors = emptyList(),
        contextPickers = listOf(allContextPicker()),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache,
    )
}

/**
 * Wraps the builder above for the legacy interface. The lambda passes no cache, so each strategy
 * it builds gets its own CurrentLineCache. The providers and the packageCache created here are
 * captured once and reused by every strategy the lambda produces. softTimeout is handed on as the
 * delegate's timeout.
 */
fun <Path, Document> legacyJavaPackageAndImportedDeclarationsStrategy(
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
    configuration: JavaPackageAndImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> =
    LegacyContextCollectionStrategyDelegate(
        name = "PackagePublicAndImportedDeclarations",
        description = "PackagePublicDeclarations, then ImportedDeclarations",
        strategy = {
            javaPackageAndImportedDeclarationsStrategy<Path, Document>(
                languageProvider = languageProvider,
                fs = fs,
                documentProvider = documentProvider,
                textSearchProviderPlain = textSearchProviderPlain,
                textSearchProviderRegex = textSearchProviderRegex,
                workspaceProvider = workspaceProvider,
                fileSearch = fileSearch,
                declarationsProvider = declarationsProvider,
                packageProvider = packageProvider,
                importsProvider = importsProvider,
                packageCache = packageCache,
                configuration = configuration,
            )
        },
        preScoreLimit = preScoreLimit,
        timeout = softTimeout,
    )
