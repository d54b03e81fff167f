/*
 * Drives TaskAiRawCompletionFeatureBase end to end against a GatewayStandIn server. Each case
 * writes a file containing a `<caret>` marker into a temp workspace and picks a Kotlin one-line or
 * Python multi-line completion task, with a directory context strategy, by the file's extension.
 * execute then returns the completion at the marker, or null. The expected strings are the rest of
 * a matching word found somewhere in the text sent, so they show which context reached the
 * request: sibling files of the same language, but not ignored build output, not other languages,
 * and only the head of an over-long file.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.api.gateway.standin.GatewayStandIn
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.code.features.common.cli.completion.context.legacyDirectoryStrategy
import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiOneLineCompletionTask
import ai.grazie.code.features.completion.tasks.python.PythonAiMultiLineCompletionTask
import ai.grazie.code.features.kotlin.completion.context.getKotlinPathsToIgnore
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.StarCoderLoader
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.model.auth.GrazieAgent
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class TaskAiRawCompletionFeatureBaseTest {
    private val standIn = GatewayStandIn("secret").start(0)
    private val http = GrazieKtorHTTPClient.Client.default()
    private val client = SuspendableAPIGatewayClient(
        server = "http://127.0.0.1:${standIn.address.port}",
        client = SuspendableHTTPClient.WithV5(http, AuthData("secret", GrazieAgent("grazie-code-lsp-test", "dev"))),
        authType = AuthType.User,
    )

    @TempDir
    lateinit var root: Path

    @AfterEach
    fun stop() {
        http.client.close()
        standIn.stop(0)
    }

    /**
     * Parent folders are created so nested names such as model/User.kt work. An existing file is
     * overwritten.
     */
    private fun file(name: String, text: String): Path = root.resolve(name).apply { parent.createDirectories(); writeText(text) }

    /** Completes at `<caret>` in [text], written to [name] in the workspace, as the Kotlin or Python handler does. */
    private fun complete(name: String, text: String): String? = runBlocking {
        val file = file(name, text.replace("<caret>", ""))
        val encoder = StarCoderTextEncoder.load(StarCoderLoader)
        val workspace = JVMWorkspaceProvider(setOf(root))
        // The ".py" suffix selects Python with no ignored paths; any other name selects Kotlin
        // with the paths from getKotlinPathsToIgnore. Both strategies get a 10-second duration.
        val (task, strategy) = if (name.endsWith(".py")) {
            PythonAiMultiLineCompletionTask(JVMDocumentProvider, workspace, JVMFileSystemProvider.Select, encoder) to
                LanguageSet.Completion.Jet.python.legacyDirectoryStrategy(null, 10.seconds)
        } else {
            KotlinAiOneLineCompletionTask(JVMDocumentProvider, workspace, JVMFileSystemProvider.Select, encoder) to
                LanguageSet.Completion.Jet.kotlin.legacyDirectoryStrategy(getKotlinPathsToIgnore(), 10.seconds)
        }
        TaskAiRawCompletionFeatureBase(client, task, JVMLanguageProvider, strategy::contexts).execute(file, text.indexOf("<caret>"))
    }

    @Test
    fun `completion in a Kotlin and a Python file continues the caret's line from the text sent`() {
        assertEquals("ln(\"hi\")", complete("Main.kt", "fun main() {\n    println(\"hi\")\n    print<caret>\n}\n"))
        assertEquals("nt(total)", complete("main.py", "def main(total):\n    print(total)\n    pri<caret>\n"))
        // "nothing" appears nowhere else in the text sent, so no completion is expected.
        assertNull(complete("Main.kt", "fun main() {\n    nothing<caret>\n}\n"))
    }

    @Test
    fun `files beside the current one are sent as context, ignored paths and other languages are not`() {
        file("Util.kt", "val greeting = \"hello\"\n")
        file("model/User.kt", "class User(val name: String)\n")
        file("build/generated/Gen.kt", "val farewell = \"bye\"\n")
        file("notes.py", "val language = 1\n")
        assertEquals("ting = \"hello\"", complete("Main.kt", "val gree<caret>"))
        assertEquals("r(val name: String)", complete("Main.kt", "class Use<caret>"))
        assertNull(complete("Main.kt", "val fare<caret>"))
        assertNull(complete("Main.kt", "val langu<caret>"))
    }

    @Test
    fun `a context longer than the token budget is cut, keeping its head`() {
        // About 3000 short declarations lie between head and tail. The asserts require the head to
        // reach the request and the tail to be cut off.
        file("Long.kt", "val head = 1\n" + (1..3000).joinToString("") { "val x$it = $it\n" } + "val tail = 2\n")
        assertEquals("d = 1", complete("Main.kt", "val hea<caret>"))
        assertNull(complete("Main.kt", "val tai<caret>"))
    }
}
