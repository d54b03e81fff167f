// Stand-in for IntelliJ Python's token types (leaves of the tree-sitter-python trees).
package fleet.com.jetbrains.python

import fleet.com.intellij.psi.tree.IElementType

/**
 * Holds only nine token types, while IntelliJ Python's PyTokenTypes declares many more, such as
 * TAB and FORMFEED.
 */
object PyTokenTypes {
    val IDENTIFIER = IElementType("IDENTIFIER")
    val DOCSTRING = IElementType("DOCSTRING")
    val LINE_BREAK = IElementType("LINE_BREAK")
    val SPACE = IElementType("SPACE")
    val STATEMENT_BREAK = IElementType("STATEMENT_BREAK")
    val END_OF_LINE_COMMENT = IElementType("END_OF_LINE_COMMENT")
    val COLON = IElementType("COLON")
    val DOT = IElementType("DOT")
    val IMPORT_KEYWORD = IElementType("IMPORT_KEYWORD")
}
