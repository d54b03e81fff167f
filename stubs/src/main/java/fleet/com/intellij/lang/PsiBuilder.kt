// Stand-in for IntelliJ's PsiBuilder: records the grammar and root type a parser asks for; parse2 builds the tree.
package fleet.com.intellij.lang

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterGrammar

class PsiBuilder(val text: CharSequence) {
    internal var grammar: TreeSitterGrammar? = null
    internal var rootType: IElementType? = null

    fun mark(): Marker = Marker(this)

    fun parseWith(grammar: TreeSitterGrammar) {
        this.grammar = grammar
    }

    class Marker(private val builder: PsiBuilder) {
        fun done(type: IElementType) {
            builder.rootType = type
        }
    }
}
