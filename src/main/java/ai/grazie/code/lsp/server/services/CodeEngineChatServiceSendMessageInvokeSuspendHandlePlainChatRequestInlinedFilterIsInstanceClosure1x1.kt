package ai.grazie.code.lsp.server.services

import ai.grazie.model.task.data.TaskStreamFunctionCall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CodeEngineChatServiceSendMessageInvokeSuspendHandlePlainChatRequestInlinedFilterIsInstanceClosure1x1(private val flow: Flow<Any?>) : Flow<TaskStreamFunctionCall> {
  override suspend fun collect(collector: FlowCollector<TaskStreamFunctionCall>) {
    val delegatingCollector = CodeEngineChatServiceFilterCollector(collector)
    flow.collect(delegatingCollector)
  }
}
