// Stand-in for IntelliJ's Java token types (leaves of the tree-sitter-java trees).
package fleet.com.intellij.psi.java

import fleet.com.intellij.psi.tree.IElementType

/**
 * Holds nine of the many token types in IntelliJ's JavaTokenType.
 */
object JavaTokenType {
    val IDENTIFIER = IElementType("IDENTIFIER")
    val PRIVATE_KEYWORD = IElementType("PRIVATE_KEYWORD")
    val WHITE_SPACE = IElementType("WHITE_SPACE")
    val LBRACE = IElementType("LBRACE")
    val SEMICOLON = IElementType("SEMICOLON")
    val DOT = IElementType("DOT")
    val ASTERISK = IElementType("ASTERISK")
    val C_STYLE_COMMENT = IElementType("C_STYLE_COMMENT")
    val END_OF_LINE_COMMENT = IElementType("END_OF_LINE_COMMENT")
}
