/*
 * Supplies nearby Java files as completion context for an origin file. Discovery is delegated to
 * JavaAiCompletionUtils.collectNearbyFiles with the injected providers and cache. The resulting
 * flow is narrowed to other Java files, and each is tagged "PackageDistance".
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
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * The default packageCache is built once per collector instance, so lookups keyed by package
 * string are shared across every emitPaths call on that instance.
 */
class JavaPackageDistancePathCollector<Path>(
  private val languageProvider: LanguageProvider<Path>,
  private val fs: FileSystemProvider.ReadOnly<Path>,
  private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
  private val workspaceProvider: WorkspaceProvider<Path>,
  private val fileSearch: FileSearchProvider<Path>,
  private val packageProvider: PackageProvider<Path>,
  private val packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000)
) : PathCollector<Path> {
  override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
    // Files are streamed lazily rather than collected first. The origin is dropped before the
    // language check, so a Java origin is never offered as its own context. checkAreFromSameRoot
    // limits results to the origin's root.
    emitAll(
      JavaAiCompletionUtils.collectNearbyFiles(
        origin = origin,
        checkAreFromSameRoot = true,
        fs = fs,
        textSearchProviderPlain = textSearchProviderPlain,
        workspaceProvider = workspaceProvider,
        fileSearch = fileSearch,
        packageProvider = packageProvider,
        packageCache = packageCache
      )
        .filter { it != origin }
        .filter { path -> languageProvider.language(path) in LanguageSet.Completion.Jet.java }
        .map { ContextPath(it, "PackageDistance") }
    )
  }
}
