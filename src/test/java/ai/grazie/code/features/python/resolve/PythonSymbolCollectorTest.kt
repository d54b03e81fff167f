/*
 * Checks PythonSymbolCollector's list of a file's symbols, each with its kind and the offset of
 * its name, in source order. The expected list holds a decorated class, its method, a function
 * nested inside that method, and a top-level async function. The import and the module variable
 * LIMIT are not listed.
 */
package ai.grazie.code.features.python.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector.Symbol
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import fleet.com.jetbrains.python.PythonPsiParser
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PythonSymbolCollectorTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `lists classes and functions, decorated and nested ones too, but not variables`() {
        val text = """
            import os

            LIMIT = 3

            @dataclass
            class Basket:
                \"\"\"A basket.\"\"\"
                def add(self, item):
                    def check(): pass

            async def fetch(): pass
        """.trimIndent()
        val file = dir.resolve("basket.py").also { it.writeText(text) }
        // Only Python is mapped to a parser here.
        val syntax = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.python to { PythonPsiParser() }))
        val collector = PythonSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, syntax)

        assertEquals(
            listOf(
                Symbol("Basket", "CLASS", text.indexOf("Basket")),
                Symbol("add", "FUNCTION", text.indexOf("add")),
                Symbol("check", "FUNCTION", text.indexOf("check")),
                Symbol("fetch", "FUNCTION", text.indexOf("fetch")),
            ),
            runBlocking { collector.collectSymbols(file) },
        )
    }
}
