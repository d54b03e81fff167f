// Stand-in for IntelliJ's Java parser: the file parser names the tree-sitter-java grammar (JavaGrammar) to the builder.
package fleet.com.intellij.lang.java.parser

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.pom.java.LanguageLevel

class JavaParser private constructor() {
    val fileParser = FileParser()

    class FileParser {
        fun parse(builder: PsiBuilder) = builder.parseWith(JavaGrammar)
    }

    companion object {
        val INSTANCE = JavaParser()
    }
}

object BasicJavaParserUtil {
    @Suppress("UNUSED_PARAMETER")
    fun setLanguageLevel(builder: PsiBuilder, level: LanguageLevel) {}
}
