package ai.grazie.code.lsp.server.services

import ai.grazie.model.task.data.TaskStreamFunctionCall
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values that are TaskStreamFunctionCall instances.
class CodeEngineChatServiceFilterCollector<T>(private val downstream: FlowCollector<T>) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    when (value) {
      is TaskStreamFunctionCall -> downstream.emit(value)
    }
  }
}
