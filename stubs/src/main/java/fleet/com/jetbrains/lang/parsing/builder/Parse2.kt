// Stand-in for Fleet's parse entry points: runs the parser against a builder and builds the tree-sitter tree.
package fleet.com.jetbrains.lang.parsing.builder

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.jetbrains.lang.syntax.SyntaxNode

fun parse2(parser: FleetPsiParser, text: CharSequence): SyntaxNode {
    val builder = parser.wrap(PsiBuilder(text))
    parser.parse(builder)
    val grammar = checkNotNull(builder.grammar) { "${parser::class.simpleName} named no grammar" }
    return grammar.parse(text.toString(), builder.rootType ?: grammar.fileType)
}

@JvmName("parse2Ext")
fun FleetPsiParser.parse2(text: CharSequence): SyntaxNode = parse2(this, text)
