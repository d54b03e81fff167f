/*
 * Runs the server's chat end to end: each test writes files into a fresh workspace, sends one
 * slash-command message through `send`, and checks the streamed agent states, their tool calls,
 * the final result and the chat history. `send` starts a new harness per call, so no state carries
 * over between messages. The expected texts have the shapes GatewayStandIn gives for "call <tool>
 * <args>" lines ("Function <name> returned: …") and for plain text ("You said: …").
 */
package ai.grazie.code.lsp.server.features.agents

import ai.grazie.code.lsp.server.LspHarness
import ai.grazie.code.lsp.server.features.ChatHistoryParams
import ai.grazie.code.lsp.server.features.ChatMode
import ai.grazie.code.lsp.server.features.ChatSendMessageParams
import com.google.gson.JsonObject
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.io.path.readText
import kotlin.io.path.writeText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AgentChatTest {
    /**
     * JUnit injects a new empty directory for each test, and every `send` initializes its harness
     * on it.
     */
    @TempDir
    lateinit var workspace: Path

    /**
     * [stream] holds the params of each notification of one answer, and [history] holds the chat's
     * history entries as strings.
     */
    private class Answer(val stream: List<JsonObject>, val history: List<String>) {
        /**
         * Keeps only chunks that are JSON objects (agent states), so a plain-text chunk such as an
         * unknown-command reply leaves this empty.
         */
        val states = stream.map { it["chunk"] }.filterIsInstance<JsonObject>()
        /**
         * Throws on an answer with no states, so tests of plain-text answers read [stream]
         * instead.
         */
        val last get() = states.last()
        val result: String get() = last["result"].asString

        /** "<tool> <args>: <result>" of each tool call of the last state. */
        val calls get() = last.getAsJsonArray("children").map { it.asJsonObject.let { c -> "${c["name"].asString} ${c["args"]}: ${c["result"].asString}" } }
    }

    /** Sends [message] in a new chat on the workspace; the stream of the answer and the chat's history after it. */
    private fun send(message: String, mode: ChatMode = ChatMode.Chat): Answer = LspHarness().use { lsp ->
        lsp.initialize(workspace)
        val chat = lsp.server.chat()
        // The response carries the uuid that tags the stream's notifications and the chatId that
        // names the history.
        val response = chat.sendMessage(ChatSendMessageParams(message, chatMode = mode)).get(20, TimeUnit.SECONDS)
        val stream = lsp.client.stream(response.uuid).map { it.getAsJsonObject("params") }
        // The history is fetched after the stream is collected, so it already holds the
        // assistant's final message.
        Answer(stream, chat.getChatHistory(ChatHistoryParams(response.chatId)).get(20, TimeUnit.SECONDS).history)
    }

    @Test
    fun `explore reads a file and streams its state, the last one finished with the result that the chat keeps`() {
        workspace.resolve("README.md").writeText("A demo project")

        val answer = send("/explore call read_files {\"paths\": [\"/README.md\"]}")

        // This is the text that read_files returns for the one file, and both the tool call and
        // the final result must repeat it.
        val read = "File /README.md:\n```\nA demo project\n```"
        assertEquals("{\"name\":\"explore\",\"args\":{},\"isFinished\":false,\"children\":[]}", answer.states.first().toString())
        // Only the final notification is marked last: a stream of 3 gives [false, false, true].
        assertEquals(List(answer.stream.size - 1) { false } + true, answer.stream.map { it["isLast"].asBoolean })
        // Each state's isFinished matches its notification's isLast, so only the last state is
        // finished.
        assertEquals(answer.stream.map { it["isLast"] }, answer.states.map { it["isFinished"] })
        // The args are re-serialized compactly, so the spaces typed in the message do not appear
        // here.
        assertEquals(listOf("read_files {\"paths\":[\"/README.md\"]}: $read"), answer.calls)
        assertEquals("Function read_files returned: $read", answer.result)
        assertEquals("TasksChatAssistantMessage(content=${answer.result})", answer.history.last())
    }

    @Test
    fun `find finds a string in the workspace`() {
        workspace.resolve("Main.kt").writeText("fun greet() = \"hi\"\n")

        val answer = send("/find call search_tokens {\"query\": \"greet\"}")

        assertEquals("find", answer.last["name"].asString)
        // The result lists each match as "path:line: text".
        assertEquals("Function search_tokens returned: /Main.kt:1: fun greet() = \"hi\"", answer.result)
    }

    @Test
    fun `search answers with web results`() {
        val answer = send("/search call search_web {\"query\": \"kotlin flow\"}")

        assertEquals(listOf("search_web"), answer.last.getAsJsonArray("children").map { it.asJsonObject["name"].asString })
        // Only the start is checked because results 2 and 3 follow, and the space in the query is
        // encoded as "+".
        assertTrue(answer.result.startsWith("Function search_web returned: [kotlin flow, result 1](https://search.example/kotlin+flow/1)"), answer.result)
    }

    @Test
    fun `dev writes a file in the workspace and runs a command`() {
        // Two call lines in one message are made one per turn, in order, so the result comes from
        // the second call.
        val answer = send("/dev call write_file {\"path\": \"/hello.txt\", \"content\": \"hi\"}\ncall execute_command {\"command\": \"cat hello.txt\"}")

        assertEquals("hi", workspace.resolve("hello.txt").readText())
        assertEquals(listOf(
            "write_file {\"path\":\"/hello.txt\",\"content\":\"hi\"}: Wrote /hello.txt",
            "execute_command {\"command\":\"cat hello.txt\"}: Exit code 0\nhi",
        ), answer.calls)
        assertEquals("Function execute_command returned: Exit code 0\nhi", answer.result)
    }

    @Test
    fun `Agent mode runs wrench on the whole message, whatever command it starts with`() {
        // In Agent mode the leading "/find" does not pick the agent: the whole text becomes the
        // original query.
        val answer = send("/find tidy up", ChatMode.Agent)

        val explored = "## EXPLORATION RESULTS\nYou said: Provide a concise but comprehensive summary of the repository"
        assertEquals("dev", answer.last["name"].asString)
        assertTrue(answer.result.startsWith("You said: # QUERY\n## DEFINITION OF DONE\n1. "), answer.result)
        // The query embeds the raw message and the exploration summary that was gathered before
        // the dev agent ran.
        assertTrue("## ORIGINAL QUERY\n/find tidy up\n# CONTEXT\n$explored" in answer.result, answer.result)
    }

    @Test
    fun `a bare command runs its agent without a query, and an unknown command is answered as such`() {
        assertFalse("/explore" in send("/explore").result)

        val unknown = send("/nope hello")

        // An unknown command streams a single string chunk that is marked last, and no agent
        // states.
        assertEquals(listOf("Unknown agent command: /nope" to true), unknown.stream.map { it["chunk"].asString to it["isLast"].asBoolean })
        assertEquals("TasksChatAssistantMessage(content=Unknown agent command: /nope)", unknown.history.last())
    }
}
