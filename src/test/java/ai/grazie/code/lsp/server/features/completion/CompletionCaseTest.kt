/*
 * Checks the completion case factories: the check-errors one, which reparses TypeScript, and the
 * check-balance one, which matches C# bracket tokens. `complete` takes the caret out of the text,
 * builds a case at that offset and turns the model's completion into an item. It returns the
 * insert text, the strategy, and the insert range shifted so that 0 is the caret.
 */
package ai.grazie.code.lsp.server.features.completion

import fleet.com.intellij.javascript.TxPsiParser
import fleet.com.jetbrains.csharp.CSharpFleetParser
import fleet.com.jetbrains.csharp.parser.CSharpTokenType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CompletionCaseTest {
    private val typeScript = DefaultCheckErrorsCompletionCaseFactory(parserFactory = { TxPsiParser() })
    private val cSharp = DefaultCheckBalanceCompletionCaseFactory(
        parserFactory = { CSharpFleetParser() },
        balancePairs = mapOf(
            CSharpTokenType.LBRACE to CSharpTokenType.RBRACE,
            CSharpTokenType.LPARENTH to CSharpTokenType.RPARENTH,
            CSharpTokenType.LBRACKET to CSharpTokenType.RBRACKET,
        ),
    )

    /** Completes at the `|` of [text]; the result's range is given relative to the caret. */
    private fun CompletionCaseFactory.complete(text: String, completion: String): List<Any> {
        // The text must contain exactly one '|', which marks the caret; removing it makes [offset]
        // the caret's position in the clean text.
        val offset = text.indexOf('|')
        val result = createCompletionCase(text.removeRange(offset, offset + 1), offset.toLong()).createCompletionItem(completion)
        return listOf(result.insertText.toString(), result.strategy.toString(), result.insertRangeStart - offset, result.insertRangeEnd - offset)
    }

    @Test
    fun `check-errors appends a completion that parses, with the typed word, and trims the code it repeats`() {
        // The word "consol" before the caret is 6 characters long, so the item starts 6 characters
        // back (-6) and inserts the whole "console.log(x);".
        assertEquals(
            listOf("console.log(x);", "APPEND", -6L, 0L),
            typeScript.complete("function f(x: number) {\n    consol|\n}\n", "e.log(x);"),
        )
        // The "\n}" at the end of the completion repeats the brace that already follows the caret,
        // so it is cut and only "1;" is appended.
        assertEquals(
            listOf("1;", "APPEND", 0L, 0L),
            typeScript.complete("function f() {\n    const x = |\n}\n", "1;\n}"),
        )
    }

    @Test
    fun `check-errors rejects a completion that adds syntax errors`() {
        // A rejected item's range is not checked, so only the text and the strategy are compared.
        assertEquals(listOf("", "REJECT"), typeScript.complete("function f() {\n    |\n}\n", "const = ;").take(2))
    }

    @Test
    fun `check-errors replaces the rest of the line by a one-line completion that contains it, never by several lines`() {
        // ");" is the 2 characters after the caret, so "a, b);" replaces the range 0..2.
        assertEquals(listOf("a, b);", "REPLACE", 0L, 2L), typeScript.complete("f(|);\n", "a, b);"))
        assertEquals(listOf("", "REJECT"), typeScript.complete("f(|);\n", "a,\n  b);").take(2))
    }

    @Test
    fun `check-balance keeps a balanced completion, trims the brace it repeats and rejects an unbalanced one`() {
        val text = "class A {\n    void M() {\n        |\n    }\n}\n"
        // The trailing "\n    }" repeats the method's closing brace and is trimmed. In the next
        // check, "if (true) {" opens a brace it never closes.
        assertEquals(listOf("M();", "APPEND", 0L, 0L), cSharp.complete(text, "M();\n    }"))
        assertEquals(listOf("", "REJECT"), cSharp.complete(text, "if (true) {").take(2))
    }
}
