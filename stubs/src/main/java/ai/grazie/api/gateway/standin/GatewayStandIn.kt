// Stand-in for the remote Grazie API gateway: a small HTTP service on 127.0.0.1 that answers the gateway client's requests
// (ai.grazie.api.gateway.api descriptors) with answers computed from each request.
// Start: java -cp <jar> ai.grazie.api.gateway.standin.GatewayStandInKt <port> <token>
//
// Conventions that callers rely on:
// - Every request carries "Authorization: Bearer <token>"; any other token gets 401.
// - Streams answer one StreamChunk JSON per line; text arrives word by word.
// - LLM chat: the offered tools travel in the request's parameters under LLMParameters.functions.fqdn as a JSON list of
//   LLMFunction; a response schema travels under LLMParameters.responseSchema.fqdn as a JSON schema object.
//   * A line "call <tool> <json-args>" of the last user message (also quoted with "> ") that names an offered tool is
//     answered with that call (chunks of type "function_call": name and id on the first, the arguments split over them),
//     one call per turn, in order, until each has its assistant function-call message after the last user message.
//   * Else, with a response schema: a JSON object shaped by the schema, strings filled with the last user message,
//     numbers with its length, booleans true, enums with their first value, arrays with one item.
//   * Else, when the history ends with a function result: "Function <name> returned: <result>".
//   * Else: "You said: <last user message>".
// - Tasks: the request is a TaskCall.
//   * Ids starting with "code-completion" (parameters "prefix" and "suffix", the text before and after the caret): the
//     rest of the caret's line, taken from the nearest earlier line of the prefix that starts with the same text
//     (indentation aside); empty when there is none or the caret's line is blank.
//   * Id "web-search" (parameter "query"): a JSON list of three results {"title", "url", "snippet"} built from the query.
//   * Any other id: "Task <id>: <name>="<value>", ..." for its parameters in order.
// - Profiles: openai-gpt-4o, openai-gpt-4o-mini, anthropic-claude-3.7-sonnet (chat; roles system, user, assistant,
//   function), openai-gpt-4 (chat, deprecated) and openai-text-embedding-3-small (embeddings, no chat).
package ai.grazie.api.gateway.standin

import ai.grazie.api.gateway.api.GatewayAPI
import ai.grazie.api.gateway.api.LlmAPI
import ai.grazie.api.gateway.api.StreamChunk
import ai.grazie.api.gateway.api.TaskAPI
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.chat.v5.LLMChatRole
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.dto.v3.LLMProfileChatDefinition
import ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO
import ai.grazie.model.llm.profile.dto.v3.LLMProfileLifeCycle
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.utils.json.JSON
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.concurrent.Executors

class GatewayStandIn(private val token: String) {
    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        route(LlmAPI.Profiles) { it.send("application/json", JSON.Default.string(profiles)) }
        route(LlmAPI.Chat) { it.stream(chat(JSON.Default.parse(it.requestBody.reader(Charsets.UTF_8).readText()))) }
        route(TaskAPI.Stream) { it.stream(task(JSON.Default.parse(it.requestBody.reader(Charsets.UTF_8).readText()))) }
        executor = Executors.newFixedThreadPool(4) { Thread(it).apply { isDaemon = true } }
        start()
    }

    private fun HttpServer.route(endpoint: GatewayAPI.Endpoint, answer: (HttpExchange) -> Unit) {
        createContext(endpoint.route(AuthType.User)) { exchange ->
            try {
                if (exchange.requestHeaders.getFirst(GatewayAPI.AUTH_HEADER) != "Bearer $token") {
                    exchange.send("text/plain", "Unauthorized", 401)
                } else {
                    answer(exchange)
                }
            } finally {
                exchange.close()
            }
        }
    }

    private fun HttpExchange.send(contentType: String, body: String, status: Int = 200) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", contentType)
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.write(bytes)
    }

    private fun HttpExchange.stream(chunks: List<StreamChunk>) {
        responseHeaders.add("Content-Type", "application/x-ndjson")
        sendResponseHeaders(200, 0)
        chunks.forEach {
            responseBody.write((JSON.Default.string(it) + "\n").toByteArray())
            responseBody.flush()
        }
    }

    private fun chat(request: LlmAPI.Chat.Request): List<StreamChunk> {
        val messages = request.chat.messages
        val lastUser = messages.indexOfLast { it.role == LLMChatRole.User }
        val userText = messages.getOrNull(lastUser)?.content.orEmpty()
        val tools = request.parameters[LLMParameters.functions]?.let { JSON.Default.gson.fromJson(it, Array<LLMFunction>::class.java) }
            .orEmpty().map { it.name }
        val made = messages.drop(lastUser + 1).filter { it.role == LLMChatRole.Assistant && it.functionName != null }
            .map { it.functionName to it.content }.toMutableList()
        val calls = userText.lines().mapNotNull { callLine.matchEntire(it.trim()) }
            .map { it.groupValues[1] to it.groupValues[2].ifBlank { "{}" } }
            .filter { it.first in tools }
        val pending = calls.indexOfFirst { !made.remove(it) }
        val schema = request.parameters[LLMParameters.responseSchema]
        val last: LLMChatMessage? = messages.lastOrNull()
        return when {
            pending >= 0 -> functionCall(calls[pending].first, calls[pending].second, "call-$lastUser-$pending")
            schema != null -> text(shaped(schema, userText).toString())
            last?.role == LLMChatRole.Function -> text("Function ${last.functionName} returned: ${last.content}")
            else -> text("You said: $userText")
        }
    }

    private fun functionCall(name: String, arguments: String, id: String): List<StreamChunk> {
        val half = arguments.length / 2
        return listOf(
            StreamChunk(StreamChunk.FUNCTION_CALL, arguments.take(half), name, id),
            StreamChunk(StreamChunk.FUNCTION_CALL, arguments.drop(half)),
        )
    }

    private fun shaped(schema: JsonElement, text: String): JsonElement {
        val obj = schema as? JsonObject ?: return JsonPrimitive(text)
        obj["enum"]?.asJsonArray?.firstOrNull()?.let { return it }
        val type = obj["type"]?.let { if (it.isJsonArray) it.asJsonArray.first() else it }?.asString
        return when (type) {
            "object" -> JsonObject().apply {
                obj["properties"]?.asJsonObject?.entrySet()?.forEach { (name, property) -> add(name, shaped(property, text)) }
            }
            "array" -> JsonArray().apply { add(shaped(obj["items"] ?: JsonObject(), text)) }
            "integer", "number" -> JsonPrimitive(text.length)
            "boolean" -> JsonPrimitive(true)
            else -> JsonPrimitive(text)
        }
    }

    private fun task(call: TaskCall): List<StreamChunk> = when {
        call.id.startsWith("code-completion") -> text(complete(call.parameters["prefix"].orEmpty()))
        call.id == "web-search" -> text(JSON.Default.string(search(call.parameters["query"].orEmpty())))
        else -> text("Task ${call.id}: " + call.parameters.entries.joinToString(", ") { (name, value) -> "$name=\"$value\"" })
    }

    private fun complete(prefix: String): String {
        val lines = prefix.lines()
        val current = lines.last().trimStart()
        if (current.isBlank()) return ""
        return lines.dropLast(1).asReversed().map { it.trimStart() }
            .firstOrNull { it.length > current.length && it.startsWith(current) }
            ?.substring(current.length).orEmpty()
    }

    private fun search(query: String): List<Map<String, String>> = (1..3).map { n ->
        mapOf(
            "title" to "$query, result $n",
            "url" to "https://search.example/${URLEncoder.encode(query, Charsets.UTF_8)}/$n",
            "snippet" to "Result $n about \"$query\".",
        )
    }

    private fun text(content: String): List<StreamChunk> =
        wordChunk.findAll(content).map { StreamChunk(StreamChunk.TEXT, it.value) }.toList()

    private companion object {
        val callLine = Regex("""(?:>\s*)*call\s+(\S+)\s*(.*)""")
        val wordChunk = Regex("""\s*\S+\s*|\s+""")
        val chatRoles = listOf("system", "user", "assistant", "function")

        fun profile(id: String, name: String, features: List<String>, deprecated: Boolean = false) = LLMProfileDTO(
            id = LLMProfileID(id),
            modelName = name,
            features = features,
            lifeCycle = LLMProfileLifeCycle(deprecated),
            chatDefinition = if ("chat" in features) LLMProfileChatDefinition(chatRoles) else null,
        )

        val profiles = listOf(
            profile("openai-gpt-4o", "GPT-4o", listOf("chat", "functions")),
            profile("openai-gpt-4o-mini", "GPT-4o mini", listOf("chat", "functions")),
            profile("anthropic-claude-3.7-sonnet", "Claude 3.7 Sonnet", listOf("chat", "functions")),
            profile("openai-gpt-4", "GPT-4", listOf("chat", "functions"), deprecated = true),
            profile("openai-text-embedding-3-small", "Text embedding 3 small", listOf("embeddings")),
        )
    }
}

fun main(args: Array<String>) {
    val server = GatewayStandIn(args[1]).start(args[0].toInt())
    println("Gateway stand-in listening on http://127.0.0.1:${server.address.port}")
}
