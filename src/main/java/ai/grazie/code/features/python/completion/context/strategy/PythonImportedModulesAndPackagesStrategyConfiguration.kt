/*
 * Holds the same file-length, search and concurrency settings as the declarations variant, without
 * declaration options, and derives the two sub-configurations from them.
 */
package ai.grazie.code.features.python.completion.context.strategy

import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.python.completion.context.PythonImportsResolver
import ai.grazie.code.features.python.completion.context.path.PythonImportsPathCollector
import kotlin.time.Duration

/**
 * The defaults match the declarations configuration: 64 * 1024 = 65536 for the file length, and
 * resolver constants for the rest.
 */
data class PythonImportedModulesAndPackagesStrategyConfiguration(
    val currentFileLengthLimit: Int = 64 * 1024,
    val searchEverywhereLimit: Int = PythonImportsResolver.Configuration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
    val searchEverywhereTimeout: Duration = PythonImportsResolver.Configuration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    val concurrency: Int = PythonImportsResolver.Configuration.DEFAULT_CONCURRENCY,
) {
    /**
     * Recomputed on each read, and it carries only the current-file length limit.
     */
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration
        get() = ContextCollectionStrategy.Configuration(
            currentFileLengthLimit = currentFileLengthLimit,
        )

    /**
     * A new collector configuration is produced per read from the search limit, timeout and
     * concurrency. Its other parameters stay at their defaults.
     */
    val pathCollectorConfiguration: PythonImportsPathCollector.Configuration
        get() = PythonImportsPathCollector.Configuration(
            searchEverywhereLimit,
            searchEverywhereTimeout,
            concurrency = concurrency,
        )
}
