/*
 * Checks the streaming jobs, where a request answers at once with a uuid and the content arrives
 * afterwards as $/progress notifications. Tests collect those through RecordingClient.stream or
 * text, up to the last chunk. The expected texts show the gateway answering "Task <name>: " plus
 * the inputs it received, so most assertions check exactly what code, range or diff the server
 * extracted. The tests cover chat with function calls, the code jobs and their error path, where
 * documentation goes in each language, data frames, commit messages, inline and ordinary
 * completion, and cancellation while every gateway worker is blocked.
 */
package ai.grazie.code.lsp.server

import ai.grazie.code.lsp.server.features.CancelParams
import ai.grazie.code.lsp.server.features.CancellationDetails
import ai.grazie.code.lsp.server.features.ChatHistoryParams
import ai.grazie.code.lsp.server.features.ChatSendMessageParams
import ai.grazie.code.lsp.server.features.CodeConvertSnippetParams
import ai.grazie.code.lsp.server.features.CodeDocumentParams
import ai.grazie.code.lsp.server.features.CodeExplainParams
import ai.grazie.code.lsp.server.features.CodeFindErrorsParams
import ai.grazie.code.lsp.server.features.CodeGenerateParams
import ai.grazie.code.lsp.server.features.CodeRewriteParams
import ai.grazie.code.lsp.server.features.DefaultDataframeOnlyParams
import ai.grazie.code.lsp.server.features.GenerateCommitMessageParams
import ai.grazie.code.lsp.server.features.InlineCompletionParams
import ai.grazie.model.task.library.v2.data.DataframeInfo
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.eclipse.lsp4j.CompletionParams
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StreamingJobsTest : WorkspaceTest() {
    private fun Path.uri() = toUri().toString()

    /**
     * Prints a range as "line:char-line:char", for example "1:4-1:4" for an empty range at 1:4.
     */
    private fun Range.show() = "${start.line}:${start.character}-${end.line}:${end.character}"

    @Test
    fun `chat streams the answer, keeps it, answers tool calls through the client and goes on, and sets the title`() = LspHarness().use { lsp ->
        val notes = file("notes.txt", "buy milk")
        val python = file("util.py", "def helper(x):\n    return x\n\ndef other():\n    return {1: 2}\n")
        lsp.initialize(workspace)
        lsp.open(python)
        val chat = lsp.server.chat()

        val first = chat.sendMessage(ChatSendMessageParams("hello there")).await()
        assertEquals("You said: hello there", lsp.client.text(first.uuid))
        // The title arrives on its own queue, apart from the stream; !! fails the test if none
        // comes within 20 seconds.
        val title = lsp.client.titles.poll(20, TimeUnit.SECONDS)!!
        assertEquals(first.chatId, title["chatId"].asString)
        assertTrue("hello there" in title["title"].asString)

        // Each "call <name> <json>" line is expected to become a function call: get_file is
        // answered through client/getFile, get_object from the opened util.py, and find_usages
        // through client/callFunction.
        val message = "look\ncall get_file {\"uri\": \"${notes.uri()}\"}\ncall get_object {\"entityName\": \"helper\", \"entityType\": \"FUNCTION\"}\ncall find_usages {\"entityName\": \"milk\"}"
        val second = chat.sendMessage(ChatSendMessageParams(message, first.chatId)).await()
        val stream = lsp.client.stream(second.uuid)
        // Only the last function's answer arrives as primitive chunks; the other steps appear as
        // function notifications in the same stream.
        assertEquals("Function find_usages returned: find_usages answered", stream.mapNotNull { it["params"].asJsonObject["chunk"]?.asString }.joinToString(""))
        assertTrue(stream.any { it["method"].asString == "chat/LLMFunctionNotification" && "Found" in it["params"].toString() && notes.uri() in it["params"].toString() })
        // single() also asserts that exactly one file request and one function call reached the
        // client.
        assertEquals(notes.uri(), lsp.client.fileRequests.single().fileUri)
        assertEquals("find_usages", lsp.client.functionCalls.single().functionName)
        val history = chat.getChatHistory(ChatHistoryParams(first.chatId)).await().history
        // Index 1 is the first reply, following the user message at index 0.
        assertEquals("TasksChatAssistantMessage(content=You said: hello there)", history[1])
        assertTrue("TasksChatFunctionResponseMessage(functionName=get_file, result=buy milk)" in history)
        // The get_object result is helper's source from the name onward, without "def ".
        assertTrue("TasksChatFunctionResponseMessage(functionName=get_object, result=helper(x):\n    return x)" in history)
        assertEquals("TasksChatAssistantMessage(content=Function find_usages returned: find_usages answered)", history.last())

        // An argument that is not JSON still produces a function result, the unresolved-entity
        // text, rather than a failed request.
        val malformed = chat.sendMessage(ChatSendMessageParams("call get_object nonsense", first.chatId)).await()
        assertEquals("Function get_object returned: Entity was not resolved for provided data.", lsp.client.text(malformed.uuid))
    }

    @Test
    fun `code jobs stream answers that quote their input, and a failure arrives as an error notification`() = LspHarness().use { lsp ->
        val java = file("Calc.java", "class Calc {\n    int add(int a, int b) {\n        return a + b;\n    }\n}\n")
        lsp.initialize(workspace)
        lsp.open(java)
        val code = lsp.server.code()
        val uri = java.uri()
        val statement = Range(Position(2, 8), Position(2, 21))

        assertEquals("Task code-explain: language=\"java\", code=\"return a + b;\"", lsp.client.text(code.explain(CodeExplainParams(uri, statement)).await().uuid))
        assertEquals("Task code-find-errors: language=\"java\", code=\"return a + b;\"", lsp.client.text(code.findErrors(CodeFindErrorsParams(uri, statement)).await().uuid))
        assertTrue(lsp.client.text(code.generate(CodeGenerateParams(uri, "subtract", 40)).await().uuid)
            .endsWith("prefix=\"class Calc {\n    int add(int a, int b) {\", suffix=\"\n        return a + b;\n    }\n}\n\", instructions=\"subtract\""))
        // The selected 2:16-2:17 lies inside the statement, and rangeToModify is widened to the
        // whole 2:8-2:21 statement.
        val rewrite = code.rewrite(CodeRewriteParams(uri, "use long", Range(Position(2, 16), Position(2, 17)), true)).await()
        assertEquals(statement, rewrite.rangeToModify)
        assertEquals("Task code-rewrite: language=\"java\", code=\"return a + b;\", instructions=\"use long\"", lsp.client.text(rewrite.uuid))
        assertEquals(
            "Task code-convert-snippet: sourceLanguage=\"java\", targetLanguage=\"kotlin\", snippet=\"int x = 1;\"",
            lsp.client.text(code.convertSnippet(CodeConvertSnippetParams("java", "kotlin", "int x = 1;")).await().uuid),
        )

        // A missing file still gets a uuid; the first two notifications of its stream are the
        // error and then the final chunk.
        val missing = code.explain(CodeExplainParams(workspace.resolve("Gone.java").uri(), statement)).await().uuid
        val (error, last) = lsp.client.stream(missing)
        assertEquals("errorNotification", error["method"].asString)
        // -32603 is the JSON-RPC internal error code.
        assertEquals(-32603, error["params"].asJsonObject["code"].asInt)
        assertEquals("code/messageChunk", last["method"].asString)
    }

    @Test
    fun `document finds the declaration in each language and names where its documentation goes`() = LspHarness().use { lsp ->
        val cases = listOf(
            Triple("A.java", "class A {\n    int twice(int x) {\n        return 2 * x;\n    }\n}\n", Position(1, 9)) to "1:4-1:4",
            Triple("D.java", "class D {\n    /** Old. */\n    int twice(int x) {\n        return 2 * x;\n    }\n}\n", Position(3, 12)) to "1:4-1:15",
            Triple("a.py", "import os\n\ndef twice(x):\n    return 2 * x\n", Position(2, 5)) to "3:4-3:4",
            Triple("d.py", "class K:\n    def twice(self, x):\n        \"\"\"Old.\"\"\"\n        return 2 * x\n", Position(3, 12)) to "2:8-2:18",
            Triple("a.kt", "/** Old. */\nfun twice(x: Int): Int {\n    return 2 * x\n}\n", Position(2, 8)) to "0:0-0:11",
            Triple("A.cs", "class A {\n    /// <summary>Old.</summary>\n    int twice(int x) {\n        return 2 * x;\n    }\n}\n", Position(3, 12)) to "1:4-1:31",
            Triple("a.cpp", "int twice(int x) {\n    return 2 * x;\n}\n", Position(0, 5)) to "0:0-0:0",
            Triple("a.js", "/** Old. */\nfunction twice(x) {\n    return 2 * x;\n}\n", Position(2, 8)) to "0:0-0:11",
            Triple("a.ts", "class T {\n    twice(x: number): number {\n        return 2 * x;\n    }\n}\n", Position(1, 6)) to "1:4-1:4",
        )
        lsp.initialize(workspace)
        for ((case, expected) in cases) {
            val (name, text, caret) = case
            val path = file(name, text)
            lsp.open(path)
            val response = lsp.server.code().document(CodeDocumentParams(path.uri(), Range(caret, caret))).await()
            assertEquals(expected, response.rangeToInsert.show(), name)
            val answer = lsp.client.text(response.uuid)
            // The answer must name the task, end with the declaration name, and quote the caret's
            // line.
            assertTrue(answer.startsWith("Task code-document: ") && answer.endsWith("name=\"twice\"") && text.lines()[caret.line] in answer, answer)
        }
        val spread = file("S.java", "class S {\n    int add(int a,\n\n            int b) {\n        return a + b;\n    }\n}\n")
        lsp.open(spread)
        val answer = lsp.client.text(lsp.server.code().document(CodeDocumentParams(spread.uri(), Range(Position(1, 4), Position(4, 8)))).await().uuid)
        assertTrue("code=\"    int add(int a,\n\n            int b) {\n        return a + b;\"" in answer, answer)
    }

    @Test
    fun `data frames are explained and charted as streams`() = LspHarness().use { lsp ->
        val info = DefaultDataframeOnlyParams(DataframeInfo("sales", "year, amount"))
        assertEquals("Task data-explain-dataframe: name=\"sales\", description=\"year, amount\"", lsp.client.text(lsp.server.data().explainDataframe(info).await().uuid))
        assertEquals("Task data-generate-chart: name=\"sales\", description=\"year, amount\"", lsp.client.text(lsp.server.data().generateChart(info).await().uuid))
    }

    @Test
    fun `the commit message of a repository quotes its change`() = LspHarness().use { lsp ->
        val repo = Files.createDirectories(workspace.resolve("repo"))
        // Identity is passed with -c, so the commit works without any global git setup; every git
        // call must exit with 0.
        fun git(vararg args: String) = assertEquals(0, ProcessBuilder("git", "-c", "user.name=t", "-c", "user.email=t@t", *args).directory(repo.toFile()).start().waitFor())
        file("repo/a.txt", "one\n")
        git("init", "-q")
        git("add", ".")
        git("commit", "-qm", "first")
        // The change is left unstaged after the first commit, so the diff adds the line "two".
        file("repo/a.txt", "one\ntwo\n")

        val message = lsp.client.text(lsp.server.vcs().generateCommitMessage(GenerateCommitMessageParams(listOf(repo.uri()))).await().uuid)
        // The diff must show " one" as context and "+two" as the added line.
        assertTrue(message.startsWith("Task vcs-commit-message: diff=\"diff --git a/a.txt b/a.txt") && "\n one\n+two\n" in message, message)
    }

    @Test
    fun `completion continues the caret's line from an earlier line of the file in each language`() = LspHarness().use { lsp ->
        val cases = listOf(
            "c.kt" to "fun f() {\n    println(\"hi\")\n    print" to "println(\"hi\") 4-9 ln(\"hi\")",
            "c.py" to "def f():\n    print(\"hi\")\n    pr" to "print(\"hi\") 4-6 int(\"hi\")",
            "C.java" to "class C {\n    void f() {\n        System.out.println(\"hi\");\n        System.out.pr" to "println(\"hi\"); 19-21 intln(\"hi\");",
            "C.cs" to "class C {\n    void F() {\n        Console.WriteLine(\"hi\");\n        Console.Wr" to "WriteLine(\"hi\"); 16-18 iteLine(\"hi\");",
            "c.c" to "void f() {\n    printf(\"hi\");\n    pri" to "ntf(\"hi\"); 7-7 ntf(\"hi\");",
            "c.cpp" to "void f() {\n    std::cout << 1;\n    std::co" to "ut << 1; 11-11 ut << 1;",
            "c.js" to "function f() {\n    console.log(\"hi\");\n    console.lo" to "log(\"hi\"); 12-14 g(\"hi\");",
            "c.ts" to "function f(): void {\n    console.log(\"hi\");\n    console.lo" to "log(\"hi\"); 12-14 g(\"hi\");",
        )
        lsp.initialize(workspace)
        for ((case, expected) in cases) {
            val (name, text) = case
            // Appending "\n}\n" closes the block after the caret, so the caret stays on the last
            // line of text.
            val path = file(name, "$text\n}\n")
            lsp.open(path)
            val document = TextDocumentIdentifier(path.uri())
            val caret = Position(text.lines().size - 1, text.lines().last().length)
            // single() asserts that each service answers exactly one item.
            val item = lsp.server.inline().inlineCompletion(InlineCompletionParams(document, caret)).await().left.single()
            val label = lsp.server.textDocumentService.completion(CompletionParams(document, caret)).await().left.single().label
            assertEquals(expected, "${item.insertText} ${item.range!!.start.character}-${item.range!!.end.character} $label", name)
        }
    }

    @Test
    fun `cancelling running streams stops them and answers true`() = LspHarness().use { lsp ->
        val hold = CountDownLatch(1)
        val gateway = lsp.gateway.executor as ThreadPoolExecutor
        repeat(gateway.maximumPoolSize) { gateway.submit { hold.await() } }
        val info = DefaultDataframeOnlyParams(DataframeInfo("sales", "year, amount"))
        val streams = mapOf(
            "data/explainDataframe" to lsp.server.data().explainDataframe(info).thenApply { it.uuid },
            "data/generateChart" to lsp.server.data().generateChart(info).thenApply { it.uuid },
            "chat/sendMessage" to lsp.server.chat().sendMessage(ChatSendMessageParams("hello")).thenApply { it.uuid },
        ).mapValues { (_, response) -> response.await() }
        for ((method, uuid) in streams) {
            assertTrue(lsp.server.cancellation().cancelRequest(CancelParams(method, CancellationDetails(uuid))).await().result)
        }
        // The workers are released only after cancelling; no progress notification may then arrive
        // within one second.
        hold.countDown()
        assertNull(lsp.client.progress.poll(1, TimeUnit.SECONDS))
    }
}
