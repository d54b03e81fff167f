/*
 * Checks that PythonLocalResolveProvider resolves a name at an offset to its binding, parsing
 * through a CachedSyntaxNodeProvider mapped to the Python parser. Cases cover a local, a
 * parameter, a for-loop variable used after the loop, a star parameter, a self attribute assigned
 * in another method, and a name read in a different function.
 */
package ai.grazie.code.features.python.resolve

import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import fleet.com.jetbrains.python.PythonPsiParser
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PythonLocalResolveProviderTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `resolves locals, parameters and self attributes inside their scope only`() {
        val text = """
            class Basket:
                def __init__(self):
                    self.items = []

                def add(self, item, *rest):
                    count = len(self.items)
                    for extra in rest:
                        count += 1
                    return count, item, extra

            def total():
                return count
        """.trimIndent()
        val file = dir.resolve("basket.py").also { it.writeText(text) }
        val syntax = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.python to { PythonPsiParser() }))
        val provider = PythonLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, syntax)
        fun resolve(name: String, occurrence: Int) = runBlocking {
            // Resolves at the first character of the zero-based occurrence-th literal match.
            provider.resolve(file, Regex.fromLiteral(name).findAll(text).elementAt(occurrence).range.first).toList().map { it.offset }
        }

        assertEquals(listOf(text.indexOf("count")), resolve("count", 2))
        // The literal "item" also matches "items", so the occurrences are self.items, the
        // parameter, self.items again, and the return. Index 3 resolves to the parameter at
        // "item,".
        assertEquals(listOf(text.indexOf("item,")), resolve("item", 3))
        // extra is read after its loop has ended and still resolves to the loop variable.
        assertEquals(listOf(text.indexOf("extra")), resolve("extra", 1))
        assertEquals(listOf(text.indexOf("rest")), resolve("rest", 1))
        // The second "items", in add, resolves to the attribute assigned in __init__.
        assertEquals(listOf(text.indexOf("items")), resolve("items", 1))
        assertEquals(emptyList<Int>(), resolve("count", 3))
    }
}
