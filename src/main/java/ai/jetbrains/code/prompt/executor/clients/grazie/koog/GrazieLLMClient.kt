package ai.jetbrains.code.prompt.executor.clients.grazie.koog

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.retry.ClientRetryStrategy
import ai.grazie.client.common.retry.withRetry
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.llm.chat.caching.LLMCachePoint
import ai.grazie.model.llm.chat.caching.LLMCachePoints
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.text
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.time.Duration
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.converters.toAttributes
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.converters.toLLMChat
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.converters.toLLMProfileID
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.converters.toLLMTool
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.llmcache.CachePoints
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.llmcache.NonePromptCachingStrategy
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.llmcache.PromptCachingStrategy
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.prompt.dsl.Prompt
import ai.koog.prompt.executor.clients.LLMClient
import ai.koog.prompt.llm.LLMCapability
import ai.koog.prompt.llm.LLModel
import ai.koog.prompt.message.Message
import ai.koog.prompt.message.ResponseMetaInfo
import ai.koog.prompt.params.LLMParams
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.serialization.builtins.ListSerializer
import kotlin.math.max
import kotlin.random.Random

/**
 * Implementation of [LLMClient] that routes requests to Grazie-hosted models.
 *
 * Works with instances of [SuspendableAPIGatewayClient], converting Koog's prompts and tool descriptors into Grazie
 * chat payloads and brokering streaming responses back through Koog's [Message] types. Also surfaces prompt caching,
 * quota accounting, and retry controls configured through [PromptCachingStrategy] and [LLMParams].
 *
 * @constructor Creates a Grazie client wrapper.
 * @param client Suspend-aware Grazie gateway client used for all API calls.
 * @param default Default Koog LLM parameters merged with per-call overrides.
 * @param retries Number of automatic retries to perform when recoverable errors occur.
 * @param cachingStrategy Strategy for selecting cache points before sending the prompt.
 */
public class GrazieLLMClient(
    internal val client: SuspendableAPIGatewayClient,
    private val default: LLMParams = LLMParams(),
    private val retries: Int = 0,
    private val cachingStrategy: PromptCachingStrategy = NonePromptCachingStrategy,
) : LLMClient {

    companion object {
        private fun randomToolId(): String {
            // The range excludes negatives, so the base-36 text has no minus sign. For example, 35
            // gives "tool-z".
            val random = Random.nextLong(0, Long.MAX_VALUE)
            return "tool-" + random.toString(36)
        }

        private val logger = KotlinLogging.logger { }
    }

    /**
     * Guards quota. Both reads and updates go through it.
     */
    private val quotaLock = Mutex()

    private var quota: Quota? = null

    /**
     * Snapshot of the lifetime quota consumption for this client.
     *
     * @return Most recent [Quota] instance, or `null` if no requests have been observed yet.
     */
    public suspend fun quota(): Quota? = quotaLock.withLock {
        // Read under the lock, so callers never see a half-applied update.
        quota?.copy()
    }

    /**
     * Executes an LLM call and aggregates streaming events into final [Message.Response] objects.
     *
     * Tool call fragments are reconstructed into well-formed completions before being returned to the caller.
     *
     * @param prompt Prompt to send to the model.
     * @param model Target Grazie model definition.
     * @param tools Optional tool descriptors exposed to the model during the call.
     * @return Collected responses, possibly containing tool calls.
     */
    override suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): List<Message.Response> {
        val modelId: LLMProfileID = model.toLLMProfileID()
        val id: LLMPromptID = LLMPromptID(prompt.id)
        val chat: LLMChat = prompt.toLLMChat()
        // The tools attribute is added only when tools are offered. An empty list sends no tools
        // key.
        val attributes = getAttributes(prompt, model, tools).plus(Attributes.build {
            tools.takeIf { it.isNotEmpty() }?.let {
                val llmTools = it.map { it.toLLMTool() }
                json(LLMParameters.tools.fqdn, JSON.Default.string(ListSerializer(LLMTool.serializer()), llmTools))
            }
        })
        logger.debug { "Sending attributes: $attributes" }
        val result = call(id, modelId, chat, attributes)
        val calls = result.filterIsInstance<LLMStreamToolCall>()
        // When any tool-call part arrives, only tool calls are returned and streamed text parts
        // are dropped.
        val response = if (calls.isNotEmpty()) {
            var current: Message.Tool.Call? = null
            val collected: MutableList<Message.Tool.Call> = mutableListOf()
            calls.forEach {
                when {
                    // A part with both id and name starts a new call. The server's id is replaced
                    // by a locally generated one.
                    it.id != null && it.name != null -> {
                        current?.let(collected::add)
                        current = Message.Tool.Call(
                            id = randomToolId(),
                            tool = it.name!!,
                            content = it.content,
                            metaInfo = ResponseMetaInfo.create(Clock.System),
                        )
                    }

                    // A part without id or name continues the current call. For example, '{"a"'
                    // then ':1}' joins to '{"a":1}'.
                    current != null -> {
                        current = current!!.copy(
                            content = current!!.content + it.content,
                            metaInfo = ResponseMetaInfo.create(Clock.System),
                        )
                    }

                    else -> {
                        // A continuation arriving before any started call cannot be attributed, so
                        // execution fails with IllegalStateException.
                        error("Unexpected tool call part: $it\nCurrent: $current\nCollected calls: $collected")
                    }
                }
            }

            // The last call is still pending after the loop and must be flushed here.
            current?.let(collected::add)
            fixed(collected)

        } else listOf(
            Message.Assistant(
                result.text { it.content }, metaInfo =
                    ResponseMetaInfo.create(Clock.System)
            )
        )
        logger.debug { "Response: $response" }
        return response
    }

    /**
     * Executes a streaming LLM call and degrades the outcome into incremental string tokens.
     *
     * @param prompt Prompt to send to the model.
     * @param model Target Grazie model definition.
     * @return Flow emitting text fragments as they arrive from the API.
     */
    override suspend fun executeStreaming(prompt: Prompt, model: LLModel): Flow<String> {
        val modelId = model.toLLMProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        val attributes = getAttributes(prompt, model, emptyList())
        logger.debug { "Executing prompt: $prompt" }
        val response = client.llm().v8().chat(id, modelId, chat, attributes)
        logger.debug { "Response: $response" }
        // The streaming path sends no tools, does not retry and does not update quota, unlike
        // execute.
        return GrazieLLMClientExecuteStreamingInlinedMapClosure(response, this)
    }

    private suspend fun getAttributes(
        prompt: Prompt,
        model: LLModel,
        tools: List<ToolDescriptor>,
    ): Attributes {
        // The prompt's params are combined with the client default through `default`.
        val settings = (prompt.params default default)
        val cachePoints = cachingStrategy.getCachePoints(prompt, tools.map { it.name })
        return settings.toAttributes(model).withCachePoints(cachePoints, model)
    }

    /**
     * Cache points are sent only when the strategy returns some and the model declares
     * PromptCaching. Otherwise the attributes are unchanged.
     */
    private fun Attributes.withCachePoints(cachePoints: CachePoints?, model: LLModel): Attributes = if (
        cachePoints != null &&
        model.capabilities.contains(LLMCapability.PromptCaching)
    ) {
        put(
            LLMParameters.cachePoints,
            Attributes.Value.Json(
                JSON.Default.string(
                    LLMCachePoints.serializer(),
                    LLMCachePoints(
                        system = listOf(),
                        tools = cachePoints.tools.map { LLMCachePoint(it.toInt()) },
                        messages = cachePoints.messages.map { LLMCachePoint(it.toInt()) },
                    )
                )
            )
        )
    } else this

    @Suppress("DuplicatedCode")
    private suspend fun call(
        id: LLMPromptID,
        profile: LLMProfileID,
        chat: LLMChat,
        attributes: Attributes,
    ): List<LLMStreamData> {
        val stream = try {
            // Retries cover rate limiting (429), I/O errors and broken SSE streams. Other
            // exceptions fail at once.
            withRetry(
                retries,
                ClientRetryStrategy.exponential(Duration.seconds(1)),
                condition = {
                    it is HTTPStatusException.TooManyRequests ||
                            it is IOException ||
                            it is ContinuousSSEException
                },
                block = GrazieLLMClientCallClosure3(id, profile, chat, attributes),
            )
        } catch (e: Throwable) {
            // Logged with the full request context, then rethrown so the caller still sees the
            // failure.
            logger.error(e) { "Failed to call LLM with $id and profile $profile and $chat and $attributes" }
            throw e
        }
        // Only the last quota record in the stream counts. A stream without one leaves the stored
        // quota untouched.
        val quota = stream.filterIsInstance<LLMStreamQuotaMetaData>().lastOrNull()
        updateQuota(quota)
        return stream
    }

    /**
     * The first observation seeds the quota, and later ones add to spent. Spends of 2 then 3 give
     * spent 5, while max always takes the latest value.
     */
    internal suspend fun updateQuota(quota: LLMStreamQuotaMetaData?) = quotaLock.withLock {
        if (quota != null) {
            if (this.quota == null) {
                this.quota = Quota(
                    current = quota.updated.current.amount.asDouble(),
                    spent = quota.spent.amount.asDouble(),
                    max = quota.updated.maximum.amount.asDouble()
                )
            } else {
                this.quota = Quota(
                    current = max(this.quota!!.spent.toDouble(), quota.updated.current.amount.asDouble()),
                    spent = this.quota!!.spent + quota.spent.amount.asDouble(),
                    max = quota.updated.maximum.amount.asDouble()
                )
            }
        }
    }

    /**
     * This repairs truncated tool arguments. Empty content becomes "{}", and content missing a
     * final brace gets exactly one, so '{"a":1' becomes '{"a":1}'.
     */
    private fun fixed(calls: List<Message.Tool.Call>): List<Message.Tool.Call> = calls.map {
        when {
            it.content.isEmpty() -> {
                logger.warn { "Unexpected tool call from Sonnet: ${it.content}" }
                it.copy(content = "{}", metaInfo = ResponseMetaInfo.create(Clock.System))
            }

            !it.content.endsWith('}') -> {
                logger.warn { "Unexpected tool call from Sonnet: ${it.content}" }
                it.copy(content = it.content + "}", metaInfo = ResponseMetaInfo.create(Clock.System))
            }

            else -> it
        }
    }

    /**
     * Snapshot of quota billing details for the Grazie backend.
     *
     * @property spent Total amount spent since client initialization.
     * @property max Maximum spendable quota allocated for the current billing window.
     * @property current Spending recorded in the latest SSE response.
     */
    public data class Quota(
        public val current: Double,
        public val spent: Double = 0.0,
        public val max: Double,
    )
}
