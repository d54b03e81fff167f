/*
 * Strategies stream contexts for a file position; `contexts` gathers them until the strategy's
 * soft timeout runs out.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.withTimeoutOrNull

interface LegacyContextCollectionStrategy<Path> {
    val softTimeout: Duration

    /** Contexts for the file at [path], the most relevant first. */
    fun collect(path: Path, offset: Int): Flow<CollectedContext<Path>>
}

suspend fun <Path> LegacyContextCollectionStrategy<Path>.contexts(path: Path, offset: Int): List<CollectedContext<Path>> {
    val contexts = mutableListOf<CollectedContext<Path>>()
    // Collecting into the outer list means a timeout still returns the contexts emitted so far
    // rather than none.
    withTimeoutOrNull(softTimeout) { collect(path, offset).toList(contexts) }
    return contexts
}
