/*
 * Flow that re-emits upstream values without those equal to fileAddress, by wrapping the caller's
 * collector in a FileAddressFilterCollector.
 */
package ai.grazie.code.features.java.completion.context

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FileAddressFilterFlow(
    private val upstream: Flow<*>,
    private val fileAddress: Any?,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // A new filter is built for each collect call, so separate collections run independently.
        val filter = FileAddressFilterCollector<Any?>(collector, fileAddress)
        upstream.collect(filter)
    }
}
