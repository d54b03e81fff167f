package ai.grazie.code.lsp.server.services

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CodeEngineChatServiceSendMessageInvokeSuspendHandlePlainChatRequestInlinedFilterIsInstanceClosure1x1(private val flow: Flow<Any?>) : Flow<Any?> {
  override suspend fun collect(collector: FlowCollector<Any?>) {
    val delegatingCollector = CodeEngineChatServiceFilterCollector(collector)
    flow.collect(delegatingCollector)
  }
}
