/*
 * Checks the gateway client end to end against a GatewayStandIn: streamed chat, a tool-call round
 * trip, streamed task output, the profile list and rejected tokens. JUnit creates a new instance
 * per test, so each test gets its own server and HTTP client from the field initializers, and stop
 * releases both afterwards. Every request uses a fresh client built over that one HTTP client. The
 * chat helper collects the whole stream into a list, so assertions can check both the chunk count
 * and the joined text.
 */
package ai.grazie.api.gateway.client

import ai.grazie.api.gateway.standin.GatewayStandIn
import ai.grazie.client.common.HTTPStatusException
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.model.auth.GrazieAgent
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SuspendableAPIGatewayClientTest {
    /**
     * Started with the client's default token. Port 0 asks for any free port, which is read back
     * from address.port.
     */
    private val standIn = GatewayStandIn("secret").start(0)
    private val http = GrazieKtorHTTPClient.Client.default()

    /**
     * The token parameter lets a test send a token the server was not started with; the last test
     * relies on this to get 401.
     */
    private fun client(token: String = "secret") = SuspendableAPIGatewayClient(
        server = "http://127.0.0.1:${standIn.address.port}",
        client = SuspendableHTTPClient.WithV5(http, AuthData(token, GrazieAgent("grazie-code-lsp-test", "dev"))),
        authType = AuthType.User,
    )

    /**
     * toList suspends until the stream ends, so callers see every chunk in arrival order.
     */
    private suspend fun chat(chat: LLMChat.Builder.() -> Unit, parameters: Attributes = Attributes()): List<LLMStreamData> =
        client().llm().v7().chat(LLMPromptID("chat"), LLMProfileID("openai-gpt-4o"), LLMChat.Builder().apply(chat).build(), parameters).toList()

    @AfterEach
    fun stop() {
        http.client.close()
        standIn.stop(0)
    }

    @Test
    fun `chat streams text built from the last user message in several chunks`() = runBlocking {
        // The earlier user and assistant turns must not appear in the reply, which comes only from
        // the final user message.
        val chunks = chat({ user("Hi"); assistantText("Hello"); user("What does main do?") })
        // More than one chunk shows the reply was streamed rather than sent whole. The chunk list
        // doubles as the failure message.
        assertTrue(chunks.size > 1, chunks.toString())
        assertEquals("You said: What does main do?", chunks.joinToString("") { it.content })
    }

    @Test
    fun `chat answers a call line of an offered tool with that call, then quotes its result`() = runBlocking {
        // Offers get_file by putting the JSON-encoded function list under the functions parameter
        // key.
        val tools = Attributes.build {
            json(LLMParameters.functions.fqdn, JSON.Default.string<List<LLMFunction>>(listOf(LLMFunction("get_file", "Get file", null))))
        }
        // A "call <name> <json>" line for an offered tool is what the server answers with a
        // function call.
        val message = "Read it\ncall get_file {\"filename\":\"Main.kt\"}"
        val call = chat({ user(message) }, tools)
        // Every chunk must be a function call, and their joined contents must give back the exact
        // arguments JSON.
        assertTrue(call.all { it is LLMStreamFunctionCall }, call.toString())
        assertEquals("get_file", (call.first() as LLMStreamFunctionCall).name)
        assertEquals("{\"filename\":\"Main.kt\"}", call.joinToString("") { it.content })

        // The second round replays the call and adds the function's result, so the reply quotes
        // that result instead of calling again.
        val answer = chat({ user(message); assistant("get_file", "{\"filename\":\"Main.kt\"}"); function("get_file", "fun main() {}") }, tools)
        assertEquals("Function get_file returned: fun main() {}", answer.joinToString("") { it.content })
    }

    @Test
    fun `task stream returns text built from the task's parameters`() = runBlocking {
        // mapOf keeps insertion order, which the expected text relies on: language comes before
        // code.
        val task = TaskCall("code-explain", mapOf("language" to "Kotlin", "code" to "val x = 1"))
        val chunks = client().tasksWithStreamData().execute(task).toList()
        assertTrue(chunks.size > 1, chunks.toString())
        assertEquals("Task code-explain: language=\"Kotlin\", code=\"val x = 1\"", chunks.joinToString("") { it.content })
    }

    @Test
    fun `profile list arrives whole`() = runBlocking {
        // The profile list comes from a plain request, not a stream, and the order of ids is
        // checked exactly.
        val profiles = client().llm().profilesV3()
        assertEquals(
            listOf("openai-gpt-4o", "openai-gpt-4o-mini", "anthropic-claude-3.7-sonnet", "openai-gpt-4", "openai-text-embedding-3-small"),
            profiles.map { it.id.id },
        )
        // Only the fourth profile is deprecated. lifeCycle is read null-safely, so a missing
        // lifeCycle shows as null and fails the comparison.
        assertEquals(listOf(false, false, false, true, false), profiles.map { it.lifeCycle?.deprecated })
        assertEquals(listOf("system", "user", "assistant", "function"), profiles.first().chatDefinition?.roles)
    }

    @Test
    fun `a wrong token fails with 401 on requests and streams`() {
        val wrong = client("wrong")
        // assertThrows returns the exception, so its status can be compared.
        assertEquals(401, assertThrows<HTTPStatusException> { runBlocking { wrong.llm().profilesV3() } }.status)
        val task = TaskCall("code-explain", emptyMap())
        // The stream is collected so that the same 401 check also covers the streaming path.
        assertEquals(401, assertThrows<HTTPStatusException> { runBlocking { wrong.tasksWithStreamData().execute(task).toList() } }.status)
    }
}
