// Stand-in for IntelliJ's language-independent token types.
package fleet.com.intellij.psi

import fleet.com.intellij.psi.tree.IElementType

object TokenType {
    val WHITE_SPACE = IElementType("WHITE_SPACE")
    val BAD_CHARACTER = IElementType("BAD_CHARACTER")
    val ERROR_ELEMENT = IElementType("ERROR_ELEMENT")
}
