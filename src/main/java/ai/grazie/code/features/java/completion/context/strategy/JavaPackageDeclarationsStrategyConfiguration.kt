/*
 * Holds the size limit for the current file and exposes it as the shared strategy configuration.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy

data class JavaPackageDeclarationsStrategyConfiguration(
    val currentFileLengthLimit: Int = 64 * 1024,
) {
    /**
     * Builds a new instance on every read.
     */
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration
        get() = ContextCollectionStrategy.Configuration(
            currentFileLengthLimit = currentFileLengthLimit,
        )
}
