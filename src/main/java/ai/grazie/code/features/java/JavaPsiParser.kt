/*
 * Supplies a Java parser to the Fleet PSI framework, with the language level fixed at JDK 21 for
 * the lexer and for parsing. The lexer and the comment and whitespace token sets come from
 * JavaParserDefinition. Both wrap and parse tag the builder with that level, so parse gives the
 * same result whether or not wrap ran first.
 */
package ai.grazie.code.features.java

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.java.JavaParserDefinition
import fleet.com.intellij.lang.java.parser.BasicJavaParserUtil
import fleet.com.intellij.lang.java.parser.JavaParser
import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.pom.java.LanguageLevel
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.TokenSet

class JavaPsiParser : FleetPsiParser {
  /**
   * Each of comments and whitespaces builds its own JavaParserDefinition, and only its token set
   * is kept.
   */
  override val comments: TokenSet = JavaParserDefinition().commentTokens

  override val lexer: Lexer = JavaParserDefinition.createLexer(LanguageLevel.JDK_21)

  override val whitespaces: TokenSet = JavaParserDefinition().whitespaceTokens

  override fun wrap(builder: PsiBuilder): PsiBuilder {
    BasicJavaParserUtil.setLanguageLevel(builder, LanguageLevel.JDK_21)
    return builder
  }

  override fun parse(builder: PsiBuilder) {
    BasicJavaParserUtil.setLanguageLevel(builder, LanguageLevel.JDK_21)
    // The root marker opens before the file parser consumes any token and closes as JAVA_FILE
    // afterwards, so the whole token stream ends up under one file node.
    val root = builder.mark()
    JavaParser.INSTANCE.fileParser.parse(builder)
    root.done(JavaParserDefinition.JAVA_FILE)
  }
}
