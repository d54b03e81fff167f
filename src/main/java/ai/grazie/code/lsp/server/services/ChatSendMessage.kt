/*
 * Runs one chat send request inside a timer and streaming error handling, and the service's
 * response strategy chooses between a plain model conversation and an agent run. The plain path
 * streams text chunks to the client and collects streamed function calls. It answers those calls
 * through LLMFunctionContext and asks the model again until a round has no function call, then
 * sends an empty chunk marked done. The agent path picks an agent from a leading slash command, or
 * uses the Wrench agent in Agent mode, and forwards each state update to the client. Both paths
 * append their result to the shared messageHistory, which later model requests read back.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.lsp.server.features.ChatMode
import ai.grazie.code.lsp.server.features.ChatSendMessageParams
import ai.grazie.code.lsp.server.features.MessageChunkParams
import ai.grazie.code.lsp.server.features.agents.Agent
import ai.grazie.code.lsp.server.features.agents.DevAgent
import ai.grazie.code.lsp.server.features.agents.ExploreAgent
import ai.grazie.code.lsp.server.features.agents.FindAgent
import ai.grazie.code.lsp.server.features.agents.SearchAgent
import ai.grazie.code.lsp.server.features.agents.WrenchAgent
import ai.grazie.code.lsp.server.features.AgentStateUpdateParams
import ai.grazie.code.lsp.server.features.agents.AgentUtil
import ai.grazie.code.lsp.server.features.agents.execution.AgentInteractiveExecutionData
import ai.grazie.code.lsp.server.features.sendAgentStateUpdate
import ai.grazie.code.lsp.server.features.sendMessageChunk
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.model.task.data.TaskStreamFunctionCall
import ai.grazie.model.task.library.v2.chat.TasksChatAssistantMessage
import ai.grazie.model.task.library.v2.chat.TasksChatFunctionCallMessage
import ai.grazie.model.task.library.v2.chat.TasksChatFunctionResponseMessage
import ai.grazie.model.task.library.v2.chat.TasksChatMessage
import ai.jetbrains.code.prompt.executor.grazie.converters.toProfileID
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.asFlow

internal suspend fun sendMessageWithTimer(
  service: CodeEngineChatService,
  uuidAsString: String,
  chatId: UUID,
  params: ChatSendMessageParams,
  chatClient: ChatLlmApiClient,
  messageHistory: MutableList<TasksChatMessage>,
  scope: CoroutineScope,
) {
  CodeEngineChatService.logger.withTimer({ "Chat Send Message" }) {
    withStreamingErrorHandling(service.client, uuidAsString, service.streamingMethod, chatId.toString()) {
      when (service.getResponseStrategy(params)) {
        CodeEngineChatService.ChatResponseStrategy.PLAIN -> handlePlainChatRequest(service, uuidAsString, params, chatClient, messageHistory)
        CodeEngineChatService.ChatResponseStrategy.AGENT -> handleAgentExecutionRequest(params, scope, uuidAsString, service, messageHistory)
      }
    }
  }
}

private fun handleFunctionCalls(
  calls: List<TasksChatFunctionCallMessage>,
  context: LLMFunctionContext,
  messageHistory: MutableList<TasksChatMessage>,
) {
  // All responses are computed before any history is written. Each call is then recorded directly
  // before its response, so the pairs stay adjacent in the next request.
  calls.associateWith { context.respondToFunctionCall(it) }.forEach { (call, response) ->
    messageHistory.add(TasksChatFunctionCallMessage(call.functionName, call.content))
    messageHistory.add(TasksChatFunctionResponseMessage(response.functionName, response.result))
  }
}

internal suspend fun handlePlainChatRequest(
  service: CodeEngineChatService,
  uuidAsString: String,
  params: ChatSendMessageParams,
  chatClient: ChatLlmApiClient,
  messageHistory: MutableList<TasksChatMessage>,
) {
  // These flags are reset at the start of every round, so the loop condition reflects only the
  // latest model response.
  val encounteredFunctionCall = AtomicReference<Boolean?>(false)
  val encounteredText = AtomicReference<Boolean?>(false)
  val resultMessage = StringBuilder()
  val possibleFunction = mutableListOf<TaskStreamFunctionCall>()
  val context = LLMFunctionContext(service.client, service.server.getClientService(), uuidAsString)
  // Context attachments become function calls that are answered before the first model request, so
  // their results are already in the history.
  handleFunctionCalls(service.translateToFunctionCalls(params.contextAttachments), context, messageHistory)
  // Keep asking the model while it answers with a function call
  do {
    encounteredText.set(false)
    encounteredFunctionCall.set(false)
    val functionName = StringBuilder()
    val functionContent = StringBuilder()
    // With no model in the request, the GPT-4o mini profile is used.
    val profileId = params.modelId?.let { LLMProfileID(it) } ?: (JetBrainsAIModels.OpenAI.GPT4oMini.toProfileID())
    chatClient.chat(
      promptId = LLMPromptID("chat"),
      profileID = profileId,
      chat = service.toLLMChat(messageHistory, shouldLogFunctions = true),
      tools = llmToolsAttributes,
    ).collect { data ->
      when (data) {
        is LLMStreamFunctionCall -> {
          encounteredFunctionCall.set(true)
          // A chunk with a null name adds nothing to the name, while content from every chunk is
          // concatenated into one argument string.
          data.name?.let { functionName.append(it) }
          functionContent.append(data.content)
        }
        is LLMStreamText -> {
          encounteredText.set(true)
          resultMessage.append(data.content)
          // Each fragment goes to the client at once with the done flag false. resultMessage
          // gathers the text of every round, not only the last round.
          service.client.sendMessageChunk(service.streamingMethod, MessageChunkParams(uuidAsString, data.content, false))
        }
      }
    }
    // A round yields at most one function call, built from all its streamed pieces combined.
    if (encounteredFunctionCall.get() == true) {
      possibleFunction.add(
        TaskStreamFunctionCall(
          functionName.toString(),
          functionContent.toString(),
        ),
      )
    }
    if (encounteredFunctionCall.get() == true && encounteredText.get() == true) {
      CodeEngineChatService.logger.warning(message = { "The model answered with text and a function call at once" })
    }
    // The list is cleared after the calls are answered, so the next round starts empty.
    if (possibleFunction.isNotEmpty()) {
      handleFunctionCalls(
        service.collectFunctionCalls(
          FunctionCallFilterFlow(possibleFunction.asFlow()),
        ),
        context,
        messageHistory,
      )
      possibleFunction.clear()
    }
  } while (encounteredFunctionCall.get() == true)
  // For example, if round one returns a function call and round two returns only text, the loop
  // runs twice and this done chunk is sent once, after round two.
  service.client.sendMessageChunk(
    method = service.streamingMethod,
    params = MessageChunkParams(uuidAsString, "", true),
  )
  // Only text goes in here, because function call and response messages were already added by
  // handleFunctionCalls.
  messageHistory.add(TasksChatAssistantMessage(resultMessage.toString()))
}

internal suspend fun handleAgentExecutionRequest(
  params: ChatSendMessageParams,
  scope: CoroutineScope,
  uuidAsString: String,
  service: CodeEngineChatService,
  messageHistory: MutableList<TasksChatMessage>,
) {
  // Every update is streamed to the client. Only the finished one is stored in history, and a null
  // result is stored as empty text.
  val handleAgentExecutionData: (AgentInteractiveExecutionData) -> Unit = { data ->
    val update = with(AgentUtil) { data.toAgentStateUpdate() }
    service.client.sendAgentStateUpdate(service.streamingMethod, AgentStateUpdateParams(uuidAsString, update, data.isFinished))
    if (data.isFinished) messageHistory.add(TasksChatAssistantMessage(update.result.orEmpty()))
  }

  // Extract agent command from message (/command followed by optional query)
  // If in Agent chat mode, treat the message as a Wrench agent query regardless of any preceding '/xxx'
  val firstToken = params.message.trim().substringBefore(' ')
  // For example, " /find foo bar" outside Agent mode gives "/find" and the query "foo bar". A
  // message without a space gives an empty query. In Agent mode the whole untrimmed message is the
  // query.
  val agentCommand = if (params.chatMode == ChatMode.Agent) "/wrench" else firstToken

  val query = if (params.chatMode == ChatMode.Agent) params.message else params.message.trim().substringAfter(' ', "")

  // Execute the corresponding agent
  val agent: Agent? = when (agentCommand) {
    "/find" -> FindAgent
    "/wrench" -> WrenchAgent
    "/dev" -> DevAgent
    "/explore" -> ExploreAgent
    "/search" -> SearchAgent
    else -> null
  }

  if (agent != null) {
      val chatClientApi = getChatClientApi(service)
      agent.execute(query, handleAgentExecutionData, chatClientApi)
   } else {
    // An unknown command is answered by a single chunk that is already marked done.
    val agentNotFoundText = "Unknown agent command: $agentCommand"
    service.client.sendMessageChunk(
      method = service.streamingMethod,
      params = MessageChunkParams(uuidAsString, agentNotFoundText, true)
    )
    messageHistory.add(TasksChatAssistantMessage(agentNotFoundText))
  }
}

/**
 * Throws when no chat client is set, which ends the agent path before the agent runs.
 */
private fun getChatClientApi(service: CodeEngineChatService): SuspendableAPIGatewayClient =
    service.clients.chatClient.get()
        ?: throw Exception("Unauthorized")
