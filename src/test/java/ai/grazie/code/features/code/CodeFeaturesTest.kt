/*
 * Checks that each code feature (explain, find errors, rewrite, generate, document and convert)
 * turns a file, a range or an offset into the right task request and streams the answer back. A
 * GatewayStandIn server is started for each test instance. A gateway client pointed at its port
 * supplies the task streams. The asserts expect the server to reply with the task id and its
 * arguments as text, in more than one chunk. The sample Kotlin file is written lazily on first
 * use, and stop closes the HTTP client and the server after each test.
 */
package ai.grazie.code.features.code

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.api.gateway.standin.GatewayStandIn
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.model.auth.GrazieAgent
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.AuthType
import ai.grazie.text.TextRange
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class CodeFeaturesTest {
    private val standIn = GatewayStandIn("secret").start(0)
    private val http = GrazieKtorHTTPClient.Client.default()
    private val tasks = SuspendableAPIGatewayClient(
        server = "http://127.0.0.1:${standIn.address.port}",
        client = SuspendableHTTPClient.WithV5(http, AuthData("secret", GrazieAgent("grazie-code-lsp-test", "dev"))),
        authType = AuthType.User,
    ).tasksWithStreamData()

    @TempDir
    lateinit var dir: Path

    private val text = "fun main() {\n    val x = 1\n    println(x)\n}\n"
    /**
     * This is lazy because JUnit injects dir only after the instance is built, and reading the
     * lateinit property in a plain initializer would throw.
     */
    private val file by lazy { dir.resolve("Main.kt").also { Files.writeString(it, text) } }
    /**
     * "val x = 1" begins after the 13 characters of "fun main() {\n" and 4 spaces, so the range is
     * 17 to 26.
     */
    private val selection by lazy { text.indexOf("val x").let { TextRange(it, it + "val x = 1".length) } }

    private fun answer(flow: Flow<String>): String = runBlocking {
        val chunks = flow.toList()
        // Requiring more than one chunk checks that the answer really arrives as a stream. The
        // chunk list is the failure message.
        assertTrue(chunks.size > 1, chunks.toString())
        chunks.joinToString("")
    }

    @AfterEach
    fun stop() {
        http.client.close()
        standIn.stop(0)
    }

    @Test
    fun `explain sends the selected code and its language`() {
        val feature = CodeExplainFeature(JVMDocumentProvider, JVMLanguageProvider, tasks)
        assertEquals("Task code-explain: language=\"kotlin\", code=\"val x = 1\"", answer(feature.generate(file, selection)))
    }

    @Test
    fun `find errors sends the selected code`() {
        val feature = CodeFindErrorsFeature(JVMDocumentProvider, JVMLanguageProvider, tasks)
        assertEquals("Task code-find-errors: language=\"kotlin\", code=\"val x = 1\"", answer(feature.generate(file, selection)))
    }

    @Test
    fun `rewrite sends the selected code with the instructions`() {
        val feature = CodeRewriteFeature(JVMDocumentProvider, JVMLanguageProvider, tasks)
        assertEquals(
            "Task code-rewrite: language=\"kotlin\", code=\"val x = 1\", instructions=\"make it a var\"",
            answer(feature.generate("make it a var", file, selection)),
        )
    }

    @Test
    fun `generate sends the text around the offset with the instructions`() {
        val feature = CodeGenerateFeature(JVMDocumentProvider, JVMLanguageProvider, tasks)
        // The first "}" in text is main's closing brace at offset 42, so the prefix is everything
        // before it and the suffix is "}\n".
        val offset = text.indexOf("}")
        assertEquals(
            "Task code-generate: language=\"kotlin\", prefix=\"${text.take(offset)}\", suffix=\"}\n\", instructions=\"print it twice\"",
            answer(feature.generate("print it twice", file, offset)),
        )
    }

    @Test
    fun `document sends the lines of the declaration and its name`() {
        val feature = FleetGenerateDocumentationFeature(JVMDocumentProvider, JVMLanguageProvider, tasks)
        // With an empty range at the caret (offset 4), only the declaration's first line is
        // expected. The full range sends the whole text without its trailing newline.
        val caret = text.indexOf("main")
        assertEquals(
            "Task code-document: language=\"kotlin\", code=\"fun main() {\", name=\"main\"",
            answer(feature.generate(file, TextRange(caret, caret), "main")),
        )
        assertEquals(
            "Task code-document: language=\"kotlin\", code=\"${text.trimEnd()}\", name=\"main\"",
            answer(feature.generate(file, TextRange(0, text.length), "main")),
        )
    }

    @Test
    fun `convert names both languages and sends the snippet`() {
        // Conversion needs no file or providers, only the task client, and names its source and
        // target languages explicitly.
        val snippet = CodeConvertSnippetFeature(tasks).convert(Language.java, Language.kotlin, "int x = 1;")
        assertEquals(
            "Task code-convert-snippet: sourceLanguage=\"java\", targetLanguage=\"kotlin\", snippet=\"int x = 1;\"",
            answer(snippet),
        )
    }
}
