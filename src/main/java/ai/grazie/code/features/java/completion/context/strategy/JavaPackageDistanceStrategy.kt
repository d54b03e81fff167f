/*
 * Assembles a Java completion strategy whose context is the full text of files from the current
 * and nearby packages. JavaPackageDistancePathCollector chooses those paths through the package
 * provider and a cache of path lists keyed by string. FullFileExtractor then reads each chosen
 * path whole through the document provider. Unlike the declarations strategy, the package provider
 * defaults to RegexJavaPackageProvider over the same documentProvider. The legacy function wraps
 * this assembly in a delegate that builds it on demand.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.java.completion.context.path.JavaPackageDistancePathCollector
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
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
 * Every context the extractor yields is kept, because no scorers run and allContextPicker is the
 * only picker. The strategy configuration is passed positionally after named arguments. Kotlin
 * accepts that only while the argument stays at its declared position in the
 * ContextCollectionStrategy parameter list.
 */
fun <Path, Document> javaPackageDistanceStrategy(
  languageProvider: LanguageProvider<Path>,
  fs: FileSystemProvider.ReadOnly<Path>,
  documentProvider: DocumentProvider<Path, Document>,
  textSearchProviderPlain: TextSearchProvider.Plain<Path>,
  workspaceProvider: WorkspaceProvider<Path>,
  fileSearch: FileSearchProvider<Path>,
  packageProvider: PackageProvider<Path> = RegexJavaPackageProvider(documentProvider),
  packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
  configuration: JavaPackageDistanceStrategyConfiguration,
  cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
  PathContextCollector(
    JavaPackageDistancePathCollector(
      languageProvider, fs, textSearchProviderPlain,
      workspaceProvider, fileSearch, packageProvider, packageCache
    ),
    FullFileExtractor(documentProvider)
  ),
  scorers = emptyList(),
  contextPickers = listOf(allContextPicker()),
  workspaceProvider = workspaceProvider,
  documentProvider = documentProvider,
  configuration.commonStrategyConfiguration,
  cache = cache
)

/**
 * The defaults for packageProvider and packageCache are evaluated once per call here and captured
 * by the lambda. Every strategy the provider builds therefore reuses the same regex provider and
 * package cache, and only the CurrentLineCache is new on each build.
 */
fun <Path, Document> legacyJavaPackageDistanceStrategy(
  languageProvider: LanguageProvider<Path>,
  fs: FileSystemProvider.ReadOnly<Path>,
  documentProvider: DocumentProvider<Path, Document>,
  textSearchProviderPlain: TextSearchProvider.Plain<Path>,
  workspaceProvider: WorkspaceProvider<Path>,
  fileSearch: FileSearchProvider<Path>,
  packageProvider: PackageProvider<Path> = RegexJavaPackageProvider(documentProvider),
  packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
  preScoreLimit: Int,
  softTimeout: Duration,
  configuration: JavaPackageDistanceStrategyConfiguration
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
  name = "PackageDistance",
  description = "Java files from the current and nearby packages",
  strategyProvider = {
    javaPackageDistanceStrategy(
      languageProvider, fs, documentProvider, textSearchProviderPlain,
      workspaceProvider, fileSearch, packageProvider, packageCache,
      configuration = configuration
    )
  },
  preScoreLimit = preScoreLimit,
  softTimeout = softTimeout,
  allowedLanguages = null
)
