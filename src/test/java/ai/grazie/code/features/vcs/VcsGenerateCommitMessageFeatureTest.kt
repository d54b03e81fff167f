/*
 * Checks that VcsGenerateCommitMessageFeature reads a repository's diff through JVMGitDiffProvider
 * and sends it as the diff argument of a vcs-commit-message task to a GatewayStandIn server. The
 * test commits a base state and then changes files. It expects the unstaged diff while nothing is
 * staged, and only the staged diff once something is. message joins the streamed chunks into one
 * string.
 */
package ai.grazie.code.features.vcs

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.api.gateway.standin.GatewayStandIn
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.code.vcs.jvm.JVMGitDiffProvider
import ai.grazie.code.vcs.jvm.git
import ai.grazie.model.auth.GrazieAgent
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.AuthType
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class VcsGenerateCommitMessageFeatureTest {
    private val standIn = GatewayStandIn("secret").start(0)
    private val http = GrazieKtorHTTPClient.Client.default()
    private val feature = VcsGenerateCommitMessageFeature(
        JVMGitDiffProvider,
        SuspendableAPIGatewayClient(
            server = "http://127.0.0.1:${standIn.address.port}",
            client = SuspendableHTTPClient.WithV5(http, AuthData("secret", GrazieAgent("grazie-code-lsp-test", "dev"))),
            authType = AuthType.User,
        ).tasksWithStreamData(),
    )

    @TempDir
    lateinit var repo: Path

    /**
     * repo is the only root passed in.
     */
    private fun message(): String = runBlocking { feature.generate(listOf(repo), emptyList(), true).toList().joinToString("") }

    @AfterEach
    fun stop() {
        http.client.close()
        standIn.stop(0)
    }

    @Test
    fun `the message quotes the working-tree change, and only the staged one once something is staged`() {
        repo.git("init", "-q")
        Files.writeString(repo.resolve("a.txt"), "one\n")
        Files.writeString(repo.resolve("b.txt"), "one\n")
        repo.git("add", ".")
        // The base commit lets later edits show up as diffs against it.
        repo.git("commit", "-q", "-m", "init")
        Files.writeString(repo.resolve("a.txt"), "one\ntwo\n")

        val unstaged = message()
        assertTrue(unstaged.startsWith("Task vcs-commit-message: diff=\"diff --git a/a.txt b/a.txt"), unstaged)
        assertTrue("+two" in unstaged, unstaged)

        Files.writeString(repo.resolve("b.txt"), "one\nthree\n")
        repo.git("add", "b.txt")
        val staged = message()
        assertTrue("diff --git a/b.txt b/b.txt" in staged && "+three" in staged, staged)
        assertFalse("a.txt" in staged, staged)
    }
}
