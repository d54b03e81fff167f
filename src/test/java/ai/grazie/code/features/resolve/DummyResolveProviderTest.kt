/*
 * Checks DummyResolveProvider over a temp workspace mixing Java, Kotlin and Python files. Each
 * resolve call builds a fresh syntax cache with all three parsers, a MutableSymbolIndex fed by the
 * three symbol collectors over the root, and the three local resolve providers. It then returns
 * the declaration positions for one offset. Cases cover resolution into another file, with
 * non-ASCII text before the names; a folder whose listing throws; a declaration in the same file
 * beating the index; and an unknown name.
 */
package ai.grazie.code.features.resolve

import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.features.java.resolve.JavaLocalResolveProvider
import ai.grazie.code.features.java.resolve.JavaSymbolCollector
import ai.grazie.code.features.kotlin.resolve.KotlinLocalResolveProvider
import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.features.python.resolve.PythonLocalResolveProvider
import ai.grazie.code.features.python.resolve.PythonSymbolCollector
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import fleet.com.jetbrains.python.PythonPsiParser
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import java.nio.file.AccessDeniedException
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DummyResolveProviderTest {
    @TempDir
    lateinit var root: Path

    /**
     * Parent folders are created first so paths such as lib/Shape.java can be written.
     */
    private fun file(name: String, text: String): Path = root.resolve(name).also {
        it.parent.createDirectories()
        it.writeText(text)
    }

    /**
     * The offset counts characters of the text read back, so expected positions are character
     * offsets. The umlauts in util.kt's first line would shift them if they were counted in bytes.
     */
    private fun Path.offsetOf(name: String, occurrence: Int = 0): Int =
        Regex.fromLiteral(name).findAll(readText()).elementAt(occurrence).range.first

    /**
     * A caller can pass its own Select to change how the index lists folders.
     */
    private fun resolve(path: Path, offset: Int, select: FileSystemProvider.Select<Path> = JVMFileSystemProvider.Select): List<SourcePosition<Path>> = runBlocking {
        val syntax = CachedSyntaxNodeProvider(
            JVMLanguageProvider, JVMDocumentProvider,
            mapOf(Language.java to { JavaPsiParser() }, Language.kotlin to { KotlinPsiParser() }, Language.python to { PythonPsiParser() }),
        )
        val index = MutableSymbolIndex(
            root,
            listOf(
                JavaSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, syntax),
                KotlinSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, syntax),
                PythonSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, syntax),
            ),
            select, JVMFileSystemProvider.Read, JVMLanguageProvider, JVMWorkspaceProvider(setOf(root)),
        )
        val locals = listOf(
            JavaLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, syntax),
            KotlinLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, syntax),
            PythonLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, syntax),
        )
        DummyResolveProvider(index, locals, JVMLanguageProvider, JVMDocumentProvider, LanguageSet.of(Language.java, Language.kotlin, Language.python))
            .resolve(path, offset).toList()
    }

    @Test
    fun `resolves a reference to its declaration in another file of the workspace`() {
        val shape = file("lib/Shape.java", "package lib;\n\npublic class Shape {\n    public double area() { return 0; }\n}\n")
        file("build/Shape.java", "class Shape {}\n")
        val main = file("app/Main.java", "class Main {\n    void run() { Shape s = new Shape(); }\n}\n")
        val util = file("util.kt", "// Überblick: größere Hilfen\nfun helper(): Int = 1\n")
        val app = file("app.kt", "fun main() {\n    println(\"ü\"); helper()\n}\n")
        val lib = file("lib.py", "def greet(name):\n    return name\n")
        val script = file("script.py", "from lib import greet\n\nprint(\"é\", greet(\"Zoë\"))\n")

        // Occurrence 1 is the Shape after new, and the +2 puts the caret inside the name, between
        // "Sh" and "ape".
        assertEquals(listOf(SourcePosition(shape, shape.offsetOf("Shape"))), resolve(main, main.offsetOf("Shape", 1) + 2))
        // The caret sits right after the identifier, just before the "(".
        assertEquals(listOf(SourcePosition(util, util.offsetOf("helper"))), resolve(app, app.offsetOf("helper()") + "helper".length))
        // Occurrence 1 is the call greet("Zoë"), not the import, and it resolves to the def in
        // lib.py.
        assertEquals(listOf(SourcePosition(lib, lib.offsetOf("greet"))), resolve(script, script.offsetOf("greet", 1)))
    }

    @Test
    fun `a folder that cannot be listed is left out and the rest of the workspace still resolves`() {
        val util = file("util.kt", "fun helper(): Int = 1\n")
        file("locked/more.kt", "fun more() = 2\n")
        val app = file("app.kt", "fun main() = helper()\n")
        // Delegates everything to the JVM Select except list. For any directory whose last name
        // element is "locked", list throws AccessDeniedException.
        val select = object : FileSystemProvider.Select<Path> by JVMFileSystemProvider.Select {
            override suspend fun list(directory: Path): List<Path> =
                if (directory.endsWith("locked")) throw AccessDeniedException(directory.toString()) else JVMFileSystemProvider.Select.list(directory)
        }

        // helper still resolves though indexing met the failing folder.
        assertEquals(listOf(SourcePosition(util, util.offsetOf("helper"))), resolve(app, app.offsetOf("helper"), select))
    }

    @Test
    fun `prefers a definition in the same file to the index and resolves nothing for an unknown name`() {
        file("util.kt", "fun helper(): Int = 1\n")
        val app = file("app.kt", "fun twice(helper: Int) = helper * 2\nfun main() = missing()\n")

        // The second "helper" is the use inside twice, and it resolves to the parameter in app.kt
        // rather than to util.kt's function.
        assertEquals(listOf(SourcePosition(app, app.offsetOf("helper"))), resolve(app, app.offsetOf("helper", 1)))
        assertEquals(emptyList<SourcePosition<Path>>(), resolve(app, app.offsetOf("missing")))
    }
}
