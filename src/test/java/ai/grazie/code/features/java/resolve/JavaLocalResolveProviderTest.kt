/*
 * Checks that JavaLocalResolveProvider maps an offset in a Java file to the offset of the
 * declaration visible from there, parsing through a CachedSyntaxNodeProvider that knows only the
 * Java parser. Cases cover a local, a parameter, a for-each variable, a field, a method, and a
 * name used outside its scope.
 */
package ai.grazie.code.features.java.resolve

import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class JavaLocalResolveProviderTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `resolves locals, parameters, fields and methods inside their scope only`() {
        val text = """
            class Account {
                private String owner;
                int deposit(int amount) {
                    int total = amount;
                    for (String entry : log()) { total += entry.length(); }
                    return total + owner.length();
                }
                String[] log() { return new String[] { owner }; }
                int other() { return total; }
            }
        """.trimIndent()
        val file = dir.resolve("Account.java").also { it.writeText(text) }
        val syntax = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.java to { JavaPsiParser() }))
        val provider = JavaLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, syntax)
        // Resolves at the first character of the zero-based occurrence-th literal match of name.
        fun resolve(name: String, occurrence: Int) = runBlocking {
            provider.resolve(file, Regex.fromLiteral(name).findAll(text).elementAt(occurrence).range.first).toList().map { it.offset }
        }

        assertEquals(listOf(text.indexOf("total")), resolve("total", 2))
        assertEquals(listOf(text.indexOf("amount")), resolve("amount", 1))
        assertEquals(listOf(text.indexOf("entry")), resolve("entry", 1))
        // The third "owner" is inside log, a different method, and still reaches the field.
        assertEquals(listOf(text.indexOf("owner")), resolve("owner", 2))
        // The first "log" is the call in the for loop, and it resolves forward to the method
        // declared after deposit.
        assertEquals(listOf(text.indexOf("log() {")), resolve("log", 0))
        assertEquals(emptyList<Int>(), resolve("total", 3))
    }
}
