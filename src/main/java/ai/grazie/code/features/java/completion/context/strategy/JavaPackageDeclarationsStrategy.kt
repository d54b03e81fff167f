/*
 * Assembles a Java completion-context strategy that gathers the files in the current file's
 * package and turns them into declaration contexts. JavaCurrentPackagePathCollector finds the
 * paths through the package provider and a cache of path lists keyed by string.
 * JavaDeclarationsContextExtractor then reads declarations from each path through the declarations
 * provider. The legacy function wraps the same assembly in a delegate that builds the strategy on
 * demand from a lambda, and it adds the pre-score limit and the soft timeout.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.java.completion.context.extractor.JavaDeclarationsContextExtractor
import ai.grazie.code.features.java.completion.context.path.JavaCurrentPackagePathCollector
import ai.grazie.code.features.java.completion.context.providers.JavaDeclarationsProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration

/**
 * No scorers are given and allContextPicker is the only picker, so every extracted context is
 * passed on without ranking. If the caller passes no packageCache, each call creates its own, so
 * lookups are reused across strategies only when one cache is passed in. The default strategy
 * cache is a CurrentLineCache over the same documentProvider.
 */
fun <Path> javaPackageDeclarationsStrategy(
  languageProvider: LanguageProvider<Path>,
  fs: FileSystemProvider.ReadOnly<Path>,
  textSearchProviderPlain: TextSearchProvider.Plain<Path>,
  workspaceProvider: WorkspaceProvider<Path>,
  fileSearch: FileSearchProvider<Path>,
  documentProvider: DocumentProvider<Path, *>,
  declarationsProvider: JavaDeclarationsProvider<Path>,
  packageProvider: PackageProvider<Path>,
  packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
  configuration: JavaPackageDeclarationsStrategyConfiguration,
  cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
  PathContextCollector(
    JavaCurrentPackagePathCollector(
      languageProvider, fs, textSearchProviderPlain,
      workspaceProvider, fileSearch, packageProvider, packageCache
    ),
    JavaDeclarationsContextExtractor(declarationsProvider)
  ),
  scorers = emptyList(),
  contextPickers = listOf(allContextPicker()),
  workspaceProvider = workspaceProvider,
  documentProvider = documentProvider,
  strategyConfiguration = configuration.commonStrategyConfiguration,
  cache = cache
)

/**
 * The default packageCache is evaluated once, when this function is called, and the lambda
 * captures it, so every strategy the provider builds shares it. The cache parameter is left at its
 * default, so each build gets a fresh CurrentLineCache.
 */
fun <Path> legacyJavaPackageDeclarationsStrategy(
  languageProvider: LanguageProvider<Path>,
  fs: FileSystemProvider.ReadOnly<Path>,
  textSearchProviderPlain: TextSearchProvider.Plain<Path>,
  workspaceProvider: WorkspaceProvider<Path>,
  fileSearch: FileSearchProvider<Path>,
  documentProvider: DocumentProvider<Path, *>,
  declarationsProvider: JavaDeclarationsProvider<Path>,
  packageProvider: PackageProvider<Path>,
  packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
  preScoreLimit: Int,
  softTimeout: Duration,
  configuration: JavaPackageDeclarationsStrategyConfiguration
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
  name = "PackagePublicDeclarations",
  description = "Java declarations from the current package",
  strategyProvider = {
    javaPackageDeclarationsStrategy(
      languageProvider, fs, textSearchProviderPlain,
      workspaceProvider, fileSearch, documentProvider, declarationsProvider,
      packageProvider, packageCache, configuration = configuration
    )
  },
  preScoreLimit = preScoreLimit,
  softTimeout = softTimeout,
  allowedLanguages = null
)
