// Stand-in for the Kotlin compiler's token types (leaves of the tree-sitter-kotlin trees).
package fleet.org.jetbrains.kotlin.lexer

import fleet.com.intellij.psi.tree.IElementType

/**
 * The Kotlin compiler's KtTokens defines many more tokens; this stub has only these three.
 */
object KtTokens {
    val IDENTIFIER = IElementType("IDENTIFIER")
    val EOL_COMMENT = IElementType("EOL_COMMENT")
    val BLOCK_COMMENT = IElementType("BLOCK_COMMENT")
}
