/*
 * Tests the JVM git diff, log and meta providers against a real repository in a temp directory,
 * built by running the git CLI through `Path.git`. It also checks how `toFileDiffList` splits diff
 * text without touching a repository. Each repository test first commits one file with
 * `commitFile`, then changes the tree or history and compares a provider's answer.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.jvm.GitFileDiffUtil.toFileDiffList
import ai.grazie.code.vcs.model.GitRemote
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class JVMGitProvidersTest {
    @TempDir
    lateinit var repo: Path

    private fun git(vararg args: String) = repo.git(*args)

    private fun commitFile(name: String, text: String) {
        // Each test calls this once, so the repository is created here.
        git("init", "-q")
        Files.writeString(repo.resolve(name), text)
        git("add", name)
        git("commit", "-q", "-m", "init")
    }

    @Test
    fun `diff returns the unstaged change, and only the staged one when cached`() = runBlocking {
        commitFile("a.txt", "one\n")
        Files.writeString(repo.resolve("a.txt"), "one\ntwo\n")

        val unstaged = JVMGitDiffProvider.diff(repo, emptyList(), ignoreWhitespace = true, onlyCached = false)!!
        assertTrue("+two" in unstaged, unstaged)
        // With nothing staged, a cached diff is the empty string, not null.
        assertEquals("", JVMGitDiffProvider.diff(repo, emptyList(), ignoreWhitespace = true, onlyCached = true))

        git("add", "a.txt")
        // Once staged, the change shows in the cached diff, this time filtered to a.txt and with
        // whitespace counted.
        val staged = JVMGitDiffProvider.diff(repo, listOf("a.txt"), ignoreWhitespace = false, onlyCached = true)!!
        assertTrue("diff --git a/a.txt b/a.txt" in staged && "+two" in staged, staged)
    }

    @Test
    fun `a multi-file diff splits into one diff per file`() {
        val diff = """
            diff --git a/x.kt b/x.kt
            -old
            +new
            diff --git a/dir/y.kt b/dir/y.kt
            +added
        """.trimIndent()

        // Each "diff --git" header starts a new file; the name is the path after "a/".
        val files = "".toFileDiffList(diff)

        assertEquals(listOf("x.kt", "dir/y.kt"), files.map { it.fileName })
        // A piece runs up to the next header and has no trailing newline.
        assertEquals("diff --git a/x.kt b/x.kt\n-old\n+new", files[0].diff)
        assertEquals(emptyList<Any>(), "".toFileDiffList("no diff here"))
    }

    @Test
    fun `the head commit is the last commit, also when it merges a branch, and none while it has no parent`() = runBlocking {
        commitFile("a.txt", "one\n")
        // Right after init, HEAD is the root commit, which has no parent, so there is no head
        // commit.
        assertNull(JVMGitLogProvider.headCommit(repo))

        git("checkout", "-q", "-b", "side")
        git("commit", "-q", "--allow-empty", "-m", "side work")
        // "-" switches back to the branch that was checked out before "side".
        git("checkout", "-q", "-")
        // --no-ff forces a merge commit even though a fast-forward would be possible.
        git("merge", "-q", "--no-ff", "-m", "merge side", "side")

        assertEquals("merge side", JVMGitLogProvider.headCommit(repo)!!.meta.subject)
    }

    @Test
    fun `meta reads the fetch remotes and the repository root`() = runBlocking {
        commitFile("a.txt", "one\n")
        git("remote", "add", "origin", "https://example.com/repo.git")
        Files.createDirectories(repo.resolve("sub"))

        assertEquals(listOf(GitRemote("origin", "https://example.com/repo.git")), JVMGitMetaProvider.remotes(repo))
        // Both sides go through toRealPath so that a symlinked temp path does not make equal
        // directories compare unequal.
        assertEquals(repo.toRealPath(), JVMGitMetaProvider.getRepositoryRoot(repo.resolve("sub"))!!.toRealPath())
        assertNull(JVMGitMetaProvider.getRepositoryRoot(Files.createTempDirectory("not-a-repo")))
    }
}

internal fun Path.git(vararg args: String) {
    // The -c options give commits an author without any global git config.
    val process = ProcessBuilder("git", "-c", "user.name=Test", "-c", "user.email=test@example.com", *args)
        .directory(toFile()).redirectErrorStream(true).start()
    // Reading all output (stderr is merged into it) keeps a full pipe from blocking git before
    // waitFor.
    process.inputStream.readAllBytes()
    // Any git failure fails the test through this exit-code check.
    assertEquals(0, process.waitFor())
}
