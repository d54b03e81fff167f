/*
 * Forwards each value downstream unless it equals fileAddress, so that one entry is dropped from
 * the stream.
 */
package ai.grazie.code.features.java.completion.context

import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class FileAddressFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val fileAddress: Any?,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The check uses equals, so a null fileAddress drops null values.
        if (value != fileAddress) {
            downstream.emit(value)
        }
    }
}
