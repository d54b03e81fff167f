/*
 * Drives a LanguageServer through LspHarness, the way an editor would, and checks the results of
 * many kinds of requests. It covers the capabilities that initialize reports, definition lookup
 * across files after an incremental edit, code actions, the completable-position check, the
 * in-memory chat store, the model list, refused cancellation, and the Unauthorized answers given
 * without a token. Each test opens a fresh harness with use, so its sockets and gateway are closed
 * even when an assertion throws. File-based tests write into the inherited workspace before
 * initialize and then open each file, so the server holds its text. Every future is awaited with
 * the 20-second bound from WorkspaceTest.
 */
package ai.grazie.code.lsp.server

import ai.grazie.code.lsp.server.features.CancelParams
import ai.grazie.code.lsp.server.features.CancellationDetails
import ai.grazie.code.lsp.server.features.ChatDeleteParams
import ai.grazie.code.lsp.server.features.ChatDuplicateParams
import ai.grazie.code.lsp.server.features.ChatHistoryParams
import ai.grazie.code.lsp.server.features.ChatMode
import ai.grazie.code.lsp.server.features.ChatRenameParams
import ai.grazie.code.lsp.server.features.ChatSendMessageParams
import ai.grazie.code.lsp.server.features.ChatSetSystemPromptParams
import ai.grazie.code.lsp.server.features.CodeExplainParams
import ai.grazie.code.lsp.server.features.IsAtCompletablePositionParams
import com.google.gson.JsonObject
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ExecutionException
import org.eclipse.lsp4j.CodeActionContext
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.DefinitionParams
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.TextDocumentContentChangeEvent
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class LanguageServerTest : WorkspaceTest() {
    @Test
    fun `initialize answers the capabilities with the languages that provide each`() = LspHarness().use { lsp ->
        val capabilities = lsp.initialize(workspace).capabilities

        assertTrue(capabilities.definitionProvider.left)
        // The experimental capability is free-form JSON, so it is cast to JsonObject and read by
        // key; requiring the documentation list to equal allLanguages means every listed language
        // must provide documentation.
        val specific = (capabilities.experimental as JsonObject).getAsJsonObject("jb-language-specific")
        val all = specific.getAsJsonArray("allLanguages").map { it.asString }
        assertEquals(listOf("kotlin", "python", "java", "CSharp", "C", "CPP", "JavaScript", "TypeScript"), all)
        assertEquals(all, specific.getAsJsonArray("documentation").map { it.asString })
    }

    @Test
    fun `definition resolves across files in Java, Kotlin and Python, on the text as changed`(@TempDir outside: Path) = LspHarness().use { lsp ->
        file("lib/Util.java", "class Util {\n    static int twice(int x) { return 2 * x; }\n}\n")
        file("lib/strings.kt", "package lib\n\nfun greet(name: String) = \"hi \$name\"\n")
        file("lib/util.py", "def helper():\n    return 1\n")
        val main = file("Main.java", "class Main {\n    int f() { return 0; }\n}\n")
        val kotlin = file("main.kt", "fun main() {\n    greet(\"you\")\n}\n")
        val python = file("main.py", "from lib.util import helper\n\nhelper()\n")
        lsp.initialize(workspace)
        listOf(main, kotlin, python).forEach { lsp.open(it) }

        lsp.server.textDocumentService.didChange(DidChangeTextDocumentParams(
            VersionedTextDocumentIdentifier(main.toUri().toString(), 2),
            listOf(TextDocumentContentChangeEvent(Range(Position(1, 21), Position(1, 22)), "Util.twice(1)")),
        ))

        // Keeps only the file name and start position of each Location from the left side of the
        // Either, so the expectations do not depend on the temporary directory.
        fun definition(file: Path, line: Int, character: Int) = lsp.server.textDocumentService
            .definition(DefinitionParams(TextDocumentIdentifier(file.toUri().toString()), Position(line, character))).await().left
            .map { it.uri.substringAfterLast('/') to it.range.start }

        assertEquals(listOf("Util.java" to Position(1, 15)), definition(main, 1, 27))
        assertEquals(listOf("strings.kt" to Position(2, 4)), definition(kotlin, 1, 6))
        assertEquals(listOf("util.py" to Position(0, 4)), definition(python, 2, 2))
        // This file lies outside the workspace folder, and the expectation for it is its own file
        // at 0:0 rather than Util.java.
        val other = outside.resolve("Other.java").also { Files.writeString(it, "class Other {\n    int f() { return Util.twice(1); }\n}\n") }
        lsp.open(other)
        assertEquals(listOf("Other.java" to Position(0, 0)), definition(other, 1, 27))
    }

    @Test
    fun `code actions offer documentation on an undocumented name, and a fix when there are diagnostics`() = LspHarness().use { lsp ->
        val java = file("Greeter.java", "class Greeter {\n    void greet() {}\n\n    /** Waves. */\n    void wave() {}\n}\n")
        lsp.initialize(workspace)
        lsp.open(java)

        // Asks for actions over an empty range at one position, optionally with diagnostics, and
        // keeps the title of each right-hand CodeAction.
        fun titles(line: Int, character: Int, diagnostics: List<Diagnostic> = emptyList()) = lsp.server.textDocumentService
            .codeAction(CodeActionParams(TextDocumentIdentifier(java.toUri().toString()), Range(Position(line, character), Position(line, character)), CodeActionContext(diagnostics)))
            .await().map { it.right.title }

        assertEquals(listOf("AI Assistant: Generate documentation"), titles(1, 10))
        assertEquals(emptyList<String>(), titles(4, 10))
        assertEquals(emptyList<String>(), titles(1, 2))
        val diagnostic = Diagnostic(Range(Position(1, 9), Position(1, 14)), "greet is never used")
        assertEquals(listOf("Fix with AI Assistant"), titles(1, 2, listOf(diagnostic)))
    }

    @Test
    fun `a position is completable by the characters and syntax leaves around the caret`() = LspHarness().use { lsp ->
        val kotlin = file("a.kt", "val x = foo(1) == y\n")
        lsp.initialize(workspace)
        lsp.open(kotlin)

        // In "val x = foo(1) == y", column 5 sits before a space, column 11 sits between foo and
        // "(", and column 16 splits the single "==" token.
        fun completable(character: Int) = lsp.server.enriched()
            .isAtCompletablePosition(IsAtCompletablePositionParams(TextDocumentIdentifier(kotlin.toUri().toString()), Position(0, character))).await()

        assertFalse(completable(0), "start of the text")
        assertFalse(completable(4), "before a letter")
        assertTrue(completable(5), "before a space")
        assertTrue(completable(11), "between two leaves")
        assertFalse(completable(16), "inside one leaf")
        assertTrue(completable(20), "end of the text")
    }

    @Test
    fun `chats are kept, listed, renamed, duplicated and deleted in memory`() = LspHarness().use { lsp ->
        val chat = lsp.server.chat()
        // The chatId answered here names the chat that every later call in this test uses.
        val id = chat.setSystemPrompt(ChatSetSystemPromptParams("Be brief", null)).await().chatId

        // History entries are strings, and the prompt shows up as an assistant message; a new
        // chat's name starts empty.
        assertEquals(listOf("TasksChatAssistantMessage(content=Be brief)"), chat.getChatHistory(ChatHistoryParams(id)).await().history)
        assertEquals("", chat.getAllChatIdsAndNames().await().idsAndNames[id])
        assertTrue(chat.renameChat(ChatRenameParams(id, "Mine")).await().success)
        assertEquals("Mine", chat.getAllChatIdsAndNames().await().idsAndNames[id])

        // The copy id is nullable in the result, so !! asserts that it is present; the copy's
        // history must equal the original's.
        val copy = chat.duplicateChat(ChatDuplicateParams(id)).await().chatCopyId!!
        assertEquals(chat.getChatHistory(ChatHistoryParams(id)).await(), chat.getChatHistory(ChatHistoryParams(copy)).await())
        assertTrue(chat.deleteChat(ChatDeleteParams(id)).await().success)
        // A second delete of the same id answers false rather than failing the request.
        assertFalse(chat.deleteChat(ChatDeleteParams(id)).await().success)
        assertEquals(setOf(copy), chat.getAllChatIdsAndNames().await().idsAndNames.keys)

        assertEquals(listOf(ChatMode.Chat, ChatMode.Edit, ChatMode.Agent), chat.getChatModes().await())
        // The trace holds the raw JSON, so finding "\"Agent\"" shows that ChatMode values are sent
        // by name.
        assertTrue("\"Agent\"" in lsp.trace.toString(), "modes travel by name")
    }

    @Test
    fun `the chat models are the gateway's chat profiles, gpt-4o first`() = LspHarness().use { lsp ->
        assertEquals(
            listOf("openai-gpt-4o", "openai-gpt-4o-mini", "anthropic-claude-3.7-sonnet"),
            lsp.server.models().chat().await().map { it.modelId },
        )
    }

    @Test
    fun `cancelling a method that does not stream is refused`() = LspHarness().use { lsp ->
        val error = assertThrows<ExecutionException> {
            // The method name is a non-streaming one, so the future fails, and the
            // ExecutionException wraps the response error.
            lsp.server.cancellation().cancelRequest(CancelParams("textDocument/definition", CancellationDetails(java.util.UUID.randomUUID().toString()))).await()
        }
        // The text is searched in both the cause's string and the response error's data, so it
        // passes whichever one carries it.
        assertTrue("Unsupported cancellation method textDocument/definition" in error.cause.toString() + (error.cause as? org.eclipse.lsp4j.jsonrpc.ResponseErrorException)?.responseError?.data)
    }

    @Test
    fun `without a token the AI requests answer Unauthorized`() = LspHarness(token = null).use { lsp ->
        val java = file("A.java", "class A {}\n")
        lsp.initialize(workspace)
        lsp.open(java)
        // Each request is a lambda, so it is sent only inside its own assertThrows and each
        // failure is caught separately.
        val requests = listOf(
            { lsp.server.chat().sendMessage(ChatSendMessageParams("hello")) },
            { lsp.server.code().explain(CodeExplainParams(java.toUri().toString(), Range(Position(0, 0), Position(0, 5)))) },
            { lsp.server.models().chat() },
        )
        requests.forEach { request ->
            val error = assertThrows<ExecutionException> { request().await() }
            // The unchecked cast also asserts that the cause is a ResponseErrorException.
            assertTrue("Unauthorized" in (error.cause as org.eclipse.lsp4j.jsonrpc.ResponseErrorException).responseError.toString())
        }
    }
}
