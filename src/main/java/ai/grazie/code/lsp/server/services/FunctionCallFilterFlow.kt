/*
 * Wraps a flow of arbitrary values so that collectors receive only its TaskStreamFunctionCall
 * items, in upstream order, while all other values are dropped.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.model.task.data.TaskStreamFunctionCall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FunctionCallFilterFlow(private val flow: Flow<Any?>) : Flow<TaskStreamFunctionCall> {
  override suspend fun collect(collector: FlowCollector<TaskStreamFunctionCall>) {
    // A new filter is built on each collect call, so each collector gets its own.
    val delegatingCollector = FunctionCallFilterCollector(collector)
    flow.collect(delegatingCollector)
  }
}
