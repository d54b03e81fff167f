// Stand-in for Fleet's parser interface: a parser names its grammar to the builder in parse().
package fleet.com.intellij.psi

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.psi.tree.TokenSet

interface FleetPsiParser {
    val comments: TokenSet get() = TokenSet.create()
    val lexer: Lexer get() = Lexer.NONE
    val whitespaces: TokenSet get() = TokenSet.create(TokenType.WHITE_SPACE)

    fun wrap(builder: PsiBuilder): PsiBuilder = builder

    fun parse(builder: PsiBuilder)
}
