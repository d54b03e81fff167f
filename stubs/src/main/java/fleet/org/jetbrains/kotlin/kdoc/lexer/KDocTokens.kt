// Stand-in for the Kotlin compiler's KDoc token types.
package fleet.org.jetbrains.kotlin.kdoc.lexer

import fleet.com.intellij.psi.tree.IElementType

object KDocTokens {
    val KDOC = IElementType("KDoc")
}
