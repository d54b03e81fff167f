/*
 * Holds the current-file length limit for the package-distance strategy and converts it into the
 * shared strategy configuration.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy

data class JavaPackageDistanceStrategyConfiguration(
  // 64 KiB
  val currentFileLengthLimit: Int = 65536
) {
  val commonStrategyConfiguration get() =
    ContextCollectionStrategy.Configuration(currentFileLengthLimit)
}
