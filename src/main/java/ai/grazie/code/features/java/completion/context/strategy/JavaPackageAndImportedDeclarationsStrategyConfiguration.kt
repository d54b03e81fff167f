/*
 * Holds the tunables for a Java package-and-imported-declarations strategy: the current-file
 * length limit, plus the limit and timeout for searching everywhere. Two getters turn these into
 * the common strategy configuration and the imported-path collector configuration, and they build
 * a new object on every read.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.java.completion.context.path.JavaImportedPathCollector
import kotlin.time.Duration

public data class JavaPackageAndImportedDeclarationsStrategyConfiguration(
    val currentFileLengthLimit: Int = 64 * 1024,
    val searchEverywhereLimit: Int = JavaImportedPathCollector.Configuration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
    val searchEverywhereTimeout: Duration = JavaImportedPathCollector.Configuration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT
) {
    public val commonStrategyConfiguration: ContextCollectionStrategy.Configuration
        get() = ContextCollectionStrategy.Configuration(currentFileLengthLimit = currentFileLengthLimit)
    /**
     * Local imported search is always on here. The limit and timeout default to the collector's
     * own defaults unless the caller overrides them.
     */
    public val pathCollectorConfiguration: JavaImportedPathCollector.Configuration
        get() = JavaImportedPathCollector.Configuration(
            localImportedSearchEnabled = true,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout
        )
}
