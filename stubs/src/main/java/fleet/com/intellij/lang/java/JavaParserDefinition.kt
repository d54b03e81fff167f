// Stand-in for IntelliJ's Java parser definition: the comment and whitespace sets and the file type.
package fleet.com.intellij.lang.java

import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.pom.java.LanguageLevel
import fleet.com.intellij.psi.impl.source.BasicJavaDocElementType
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.tree.IFileElementType
import fleet.com.intellij.psi.tree.TokenSet

class JavaParserDefinition {
    val commentTokens: TokenSet =
        TokenSet.create(JavaTokenType.END_OF_LINE_COMMENT, JavaTokenType.C_STYLE_COMMENT, BasicJavaDocElementType.DOC_COMMENT)

    val whitespaceTokens: TokenSet = TokenSet.create(JavaTokenType.WHITE_SPACE)

    companion object {
        val JAVA_FILE = IFileElementType("JAVA_FILE")

        // Ignores the level, whereas IntelliJ's version returns a JavaLexer for that level.
        @Suppress("UNUSED_PARAMETER")
        fun createLexer(level: LanguageLevel): Lexer = Lexer.NONE
    }
}
