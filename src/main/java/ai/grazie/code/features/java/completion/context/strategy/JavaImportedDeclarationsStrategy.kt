/*
 * Builds completion-context strategies that collect Java declarations from files found through the
 * current file's imports and package. The main factory wires a JavaImportedPathCollector, which
 * finds candidate paths using plain and regex text search, file search, package and import
 * providers, and a package cache, into a PathContextCollector. That collector's
 * JavaDeclarationsContextExtractor pulls declarations out of each path. The legacy factory wraps
 * the same construction in a LegacyContextCollectionStrategyDelegate and adds an id, a
 * description, a pre-score limit and a soft timeout. Both factories take one
 * JavaImportedDeclarationsStrategyConfiguration and split it into its path-collector part and its
 * common-strategy part.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.java.completion.context.extractor.JavaDeclarationsContextExtractor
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
 * Package and import lookups default to regex-based providers reading through documentProvider,
 * and the result cache defaults to a CurrentLineCache. No pickers are set, and allContextPicker is
 * passed as the only scorer. configuration follows parameters that have defaults, so a caller who
 * relies on those defaults must pass configuration as a named argument. The same packageCache
 * instance is handed to the path collector, so its entries carry over between all collection runs
 * of the returned strategy.
 */
fun <Path : Any, Document> javaImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    fileSearch: FileSearchProvider<Path>,
    declarationsProvider: JavaDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path> = RegexJavaPackageProvider(documentProvider),
    importsProvider: ImportsProvider<Path> = RegexJavaImportsProvider(documentProvider, languageProvider),
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    configuration: JavaImportedDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    pathCollector = PathContextCollector(
        pathCollector = JavaImportedPathCollector(
            languageProvider,
            fs,
            textSearchProviderPlain,
            textSearchProviderRegex,
            fileSearch,
            packageProvider,
            importsProvider,
            packageCache,
            configuration.pathCollectorConfiguration
        ),
        dataExtractor = JavaDeclarationsContextExtractor(declarationsProvider)
    ),
    pickers = emptyList(),
    scorers = listOf(allContextPicker()),
    workspace = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache
)

/**
 * The strategy is supplied as a lambda, so a new strategy is built each time the delegate calls
 * it. The providers and packageCache are captured once, so every build shares them. That includes
 * a default cache, since defaults are evaluated when this function is called. cache is not
 * forwarded, so each build gets its own default CurrentLineCache.
 */
fun <Path : Any, Document> legacyJavaImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    fileSearch: FileSearchProvider<Path>,
    declarationsProvider: JavaDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path> = RegexJavaPackageProvider(documentProvider),
    importsProvider: ImportsProvider<Path> = RegexJavaImportsProvider(documentProvider, languageProvider),
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: JavaImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> =
    LegacyContextCollectionStrategyDelegate(
        id = "ImportedDeclarations",
        description = "Java declarations from files containing imported items",
        strategy = {
            javaImportedDeclarationsStrategy(
                languageProvider,
                fs,
                workspaceProvider,
                documentProvider,
                textSearchProviderPlain,
                textSearchProviderRegex,
                fileSearch,
                declarationsProvider,
                packageProvider,
                importsProvider,
                packageCache,
                configuration
            )
        },
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout
    )
