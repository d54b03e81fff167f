/*
 * Gathers context paths for Python completion from the imports of an origin file. The imports of
 * that origin are resolved concurrently into targets, reduced to their paths, kept only when the
 * language provider reports Python, passed through distinct and emitted as an
 * ImportedContextPathFlow. Configuration supplies the limits, and only its concurrency is read
 * here.
 */
package ai.grazie.code.features.python.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.features.python.completion.context.PythonImportsResolver
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.ImportsProvider
import kotlin.time.Duration
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.DEFAULT_CONCURRENCY
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.map

/**
 * importsResolver is internal rather than private because the per-import resolver gets this
 * collector through this@PythonImportsPathCollector.
 */
class PythonImportsPathCollector<Path>(
    private val importsProvider: ImportsProvider<Path>,
    internal val importsResolver: PythonImportsResolver<Path>,
    private val languageProvider: LanguageProvider<Path>,
    private val configuration: Configuration
) : PathCollector<Path> {
    @OptIn(ExperimentalCoroutinesApi::class)
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // Both the resolver and the provider must accept the origin; otherwise nothing is emitted
        // and the collector returns without output.
        if (importsResolver.isApplicable(origin) && importsProvider.isApplicable(origin)) {
            // a non-positive configured concurrency falls back to the flow default
            val concurrency = if (configuration.concurrency < 1) DEFAULT_CONCURRENCY else configuration.concurrency
            // flatMapMerge resolves up to concurrency imports at once, so paths arrive in
            // completion order, not import order.
            emitAll(
                ImportedContextPathFlow(
                    distinct(
                        importsProvider.collectImports(origin).flatMapMerge(
                            concurrency,
                            ImportFromOriginResolver(this@PythonImportsPathCollector, origin)
                        ).map { it.path }
                            .filter { languageProvider.language(it) in LanguageSet.Completion.Jet.python }
                    )
                )
            )
        }
    }

    /**
     * A configuration with concurrency 4 lets at most four imports resolve together; the default
     * fileSizeLimit is 1,048,576 bytes.
     */
    data class Configuration(
        val searchEverywhereLimit: Int = PythonImportsResolver.Configuration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
        val searchEverywhereTimeout: Duration = PythonImportsResolver.Configuration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
        val fileSizeLimit: Long = 1024 * 1024, // 1 MiB
        val concurrency: Int = PythonImportsResolver.Configuration.DEFAULT_CONCURRENCY
    )
}
