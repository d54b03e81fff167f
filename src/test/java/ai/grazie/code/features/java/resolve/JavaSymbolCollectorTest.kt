/*
 * Checks JavaSymbolCollector's list of a file's symbols: names with their kind and the offset of
 * the name itself, in source order. The expected list holds the class, a package-private field, a
 * public method and a nested class. It leaves out the private field and method, the local class
 * declared in run's body, and the package and import lines. A second call checks that bindTo
 * narrows the kinds returned.
 */
package ai.grazie.code.features.java.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector.Symbol
import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class JavaSymbolCollectorTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `lists classes, methods and fields but not private members or what is declared in a body`() {
        val text = """
            package bank;

            import java.util.List;

            /** An account. */
            public class Account {
                private long secret;
                String owner, alias;
                private void audit() {}
                /** Runs. */
                @Deprecated public void run() { class Local {} }
                static class Entry {}
            }
        """.trimIndent()
        val file = dir.resolve("Account.java").also { it.writeText(text) }
        // Only Java is mapped to a parser, which is all this file needs.
        val syntax = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.java to { JavaPsiParser() }))
        val collector = JavaSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, syntax)

        assertEquals(
            listOf(
                Symbol("Account", "CLASS", text.indexOf("Account {")),
                Symbol("owner", "FIELD", text.indexOf("owner")),
                Symbol("run", "METHOD", text.indexOf("run(")),
                Symbol("Entry", "CLASS", text.indexOf("Entry")),
            ),
            runBlocking { collector.collectSymbols(file) },
        )
        // Bound to METHOD alone, the collector keeps only run; the private audit is still
        // excluded.
        assertEquals(
            listOf(Symbol("run", "METHOD", text.indexOf("run("))),
            runBlocking { collector.bindTo(setOf(JavaSymbolCollector.SymbolType.METHOD)).collectSymbols(file) },
        )
    }
}
