/*
 * Checks that KotlinLocalResolveProvider resolves a name at an offset to its declaration in an
 * enclosing scope, parsing through a CachedSyntaxNodeProvider mapped to the Kotlin parser. The
 * cases cover a local val seen from inside a lambda, a function parameter, a constructor property,
 * an explicit lambda parameter named it, and a use outside the declaring function.
 */
package ai.grazie.code.features.kotlin.resolve

import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class KotlinLocalResolveProviderTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `resolves locals, parameters and members inside their scope only`() {
        val text = """
            class Counter(val start: Int) {
                fun next(step: Int): Int {
                    val sum = start + step
                    return listOf(sum).map { it -> it + sum }.first()
                }
                fun other() = sum
            }
        """.trimIndent()
        val file = dir.resolve("Counter.kt").also { it.writeText(text) }
        val syntax = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.kotlin to { KotlinPsiParser() }))
        val provider = KotlinLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, syntax)
        // occurrence is zero-based, and the offset is the first character of that literal match.
        fun resolve(name: String, occurrence: Int) = runBlocking {
            val offset = Regex.fromLiteral(name).findAll(text).elementAt(occurrence).range.first
            provider.resolve(file, offset).toList().map { it.offset }
        }

        assertEquals(listOf(text.indexOf("sum")), resolve("sum", 2))
        assertEquals(listOf(text.indexOf("step")), resolve("step", 1))
        // The second "start" resolves to the constructor's val property.
        assertEquals(listOf(text.indexOf("start")), resolve("start", 1))
        // Occurrence 0 of "it" is the explicit parameter before "->", so the use after the arrow
        // resolves to that declaration.
        assertEquals(listOf(text.indexOf("it ->")), resolve("it", 1))
        assertEquals(emptyList<Int>(), resolve("sum", 3))
    }
}
