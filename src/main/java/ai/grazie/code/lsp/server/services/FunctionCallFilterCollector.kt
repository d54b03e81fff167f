package ai.grazie.code.lsp.server.services

import ai.grazie.model.task.data.TaskStreamFunctionCall
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values that are TaskStreamFunctionCall instances.
class FunctionCallFilterCollector(private val downstream: FlowCollector<TaskStreamFunctionCall>) : FlowCollector<Any?> {
  /**
   * Values of any other type, including null, are dropped without failing the flow.
   */
  override suspend fun emit(value: Any?) {
    when (value) {
      is TaskStreamFunctionCall -> downstream.emit(value)
    }
  }
}
