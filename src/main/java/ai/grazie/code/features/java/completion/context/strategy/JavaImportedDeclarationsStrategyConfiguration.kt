/*
 * Holds the tunables for the imported-declarations strategy and derives the separate configuration
 * objects that the common strategy and the path collector expect.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.java.completion.context.path.JavaImportedPathCollector
import kotlin.time.Duration

/**
 * currentFileLengthLimit defaults to 1024 * 64 = 65536. The two search-everywhere defaults come
 * from JavaImportedPathCollector.Configuration.
 */
data class JavaImportedDeclarationsStrategyConfiguration(
    val currentFileLengthLimit: Int = 1024 * 64,
    val searchEverywhereLimit: Int = JavaImportedPathCollector.Configuration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
    val searchEverywhereTimeout: Duration = JavaImportedPathCollector.Configuration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
) {
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration
        get() = ContextCollectionStrategy.Configuration(currentFileLengthLimit)

    /**
     * searchEverywhere is fixed to false, so the limit and timeout are passed through but cannot
     * switch that search on. Each read of this property builds a new object.
     */
    val pathCollectorConfiguration: JavaImportedPathCollector.Configuration
        get() = JavaImportedPathCollector.Configuration(
            searchEverywhere = false,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        )
}
