/*
 * Checks KotlinSymbolCollector's list of a file's symbols, each with its kind and the offset of
 * its name, in source order. The expected list holds a class, its member function, a named
 * companion object, a top-level object and a top-level function. It leaves out the local function
 * in play's body and the package and import lines.
 */
package ai.grazie.code.features.kotlin.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector.Symbol
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class KotlinSymbolCollectorTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `lists classes, objects and functions but not what is declared in a body`() {
        val text = """
            package app

            import kotlin.math.max

            /** Keeps the score. */
            class Game {
                fun play(): Int {
                    fun local() = 1
                    return local()
                }
                companion object Rules
            }
            object Registry
            fun main() = Game().play()
        """.trimIndent()
        val file = dir.resolve("Game.kt").also { it.writeText(text) }
        // Only Kotlin is mapped to a parser here.
        val syntax = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.kotlin to { KotlinPsiParser() }))
        val collector = KotlinSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, syntax)

        val symbols = runBlocking { collector.collectSymbols(file) }

        assertEquals(
            listOf(
                Symbol("Game", "CLASS", text.indexOf("Game")),
                Symbol("play", "FUNCTION", text.indexOf("play")),
                Symbol("Rules", "OBJECT", text.indexOf("Rules")),
                Symbol("Registry", "OBJECT", text.indexOf("Registry")),
                Symbol("main", "FUNCTION", text.indexOf("main")),
            ),
            symbols,
        )
        // The same text stored under a .py name yields no symbols, so the result depends on the
        // file's language, not its content.
        assertEquals(emptyList<Symbol>(), runBlocking { collector.collectSymbols(dir.resolve("game.py").also { it.writeText(text) }) })
    }
}
