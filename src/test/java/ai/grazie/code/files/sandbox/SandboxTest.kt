/*
 * Exercises the read tools through two sandboxes over a temp "project" folder. One is built from
 * that folder's .gitignore; the other comes from FileSystemSandbox.create with an accept-all
 * filter. run registers every FileSystemReadTools tool bound to a sandbox, finds one by name,
 * decodes its JSON arguments and returns its default text. Virtual paths start at "/" for the
 * project folder, and outside.txt sits one level above it.
 */
package ai.grazie.code.files.sandbox

import ai.grazie.code.agents.core.tools.ToolRegistry
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.sandbox.standard.GitignoreSandbox
import ai.grazie.code.files.tool.read.FileSystemReadTools
import ai.grazie.code.files.vfs.VirtualPath
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class SandboxTest {
    @TempDir
    lateinit var base: Path

    /**
     * This is a getter because base is injected only after construction.
     */
    private val root: Path get() = base.resolve("project")

    @BeforeEach
    fun files() {
        base.resolve("outside.txt").writeText("secret")
        mapOf(
            ".gitignore" to "# build output\nbuild/\n*.log\n!keep.log\n/docs/*.md\n",
            ".git/config" to "needle",
            "src/Main.kt" to "fun main() = println(\"needle\")",
            "build/out.txt" to "needle",
            "app.log" to "needle",
            "keep.log" to "kept",
            "docs/a.md" to "a",
            "sub/docs/b.md" to "b",
        ).forEach { (path, text) -> root.resolve(path).also { it.parent.createDirectories() }.writeText(text) }
    }

    private fun FileSystemProvider.ReadOnly<VirtualPath>.run(tool: String, args: String): String = runBlocking {
        val registry = ToolRegistry { stage { with(FileSystemReadTools) { all(this@run) } } }
        val found = registry.tools.single { it.name == tool }
        found.executeUnsafe(found.decodeArgs(args)).toStringDefault()
    }

    @Test
    fun `the gitignore sandbox hides what the rules exclude from the read tools`() {
        val fs = runBlocking {
            GitignoreSandbox.sandbox(root.resolve(".gitignore"), JVMFileSystemProvider.Select, JVMFileSystemProvider.Read, JVMFileSystemProvider.Write)
        }
        // The listing is sorted and marks folders with a trailing "/". .git, build and app.log are
        // hidden; keep.log stays because of the negation; docs/ is still listed.
        assertEquals(listOf("/.gitignore", "/docs/", "/keep.log", "/src/", "/sub/"), fs.run("list_folder", """{"path": "/"}""").lines())
        // The anchored rule hides docs/a.md but not sub/docs/b.md.
        assertEquals("/sub/docs/b.md", fs.run("search_glob", """{"pattern": "**/*.md"}"""))
        // "needle" also sits in .git/config, build/out.txt and app.log, but only the visible match
        // is reported, as path, line and text.
        assertEquals("/src/Main.kt:1: fun main() = println(\"needle\")", fs.run("search_regex", """{"pattern": "needle"}"""))
        assertEquals("/app.log does not exist", fs.run("path_exists", """{"path": "/app.log"}"""))
        // Reading an excluded file throws rather than returning text.
        assertThrows<NoSuchElementException> { fs.run("read_files", """{"paths": ["build/out.txt"]}""") }
        // Writes into an excluded folder are refused the same way.
        assertThrows<NoSuchElementException> { runBlocking { fs.writeText(VirtualPath.parse("/build/new.txt"), "x") } }
    }

    @Test
    fun `a sandbox refuses paths outside its root`() {
        val fs = FileSystemSandbox.create(root, TraversalFilter.Any(), JVMFileSystemProvider.Read, JVMFileSystemProvider.Select, JVMFileSystemProvider.Write)
        // ".." inside the root is allowed: "/src/../build/out.txt" reaches the build file, which
        // nothing filters here.
        assertTrue("needle" in fs.run("read_files", """{"paths": ["/src/../build/out.txt"]}"""))
        // Both paths climb above the project folder, and either tool throws
        // IllegalArgumentException.
        assertThrows<IllegalArgumentException> { fs.run("read_files", """{"paths": ["../outside.txt"]}""") }
        assertThrows<IllegalArgumentException> { fs.run("list_folder", """{"path": "/src/../.."}""") }
    }
}
