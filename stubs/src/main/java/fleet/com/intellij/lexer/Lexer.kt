// Stand-in for IntelliJ's lexer type: the tree-sitter grammars lex on their own, so it only names one.
package fleet.com.intellij.lexer

/**
 * Declares nothing, unlike IntelliJ's Lexer, which steps through tokens with start, advance and
 * getTokenType.
 */
interface Lexer {
    companion object {
        val NONE: Lexer = object : Lexer {}
    }
}
