package ai.grazie.code.insight.psi

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.leafByOffset

val SyntaxNode.startOffsetAsInt: Int get() = startOffset.toInt()

val SyntaxNode.endOffsetAsInt: Int get() = endOffset.toInt()

@JvmName("startOffsetOf")
fun SyntaxNode.getStartOffsetAsInt(): Int = startOffsetAsInt

@JvmName("endOffsetOf")
fun SyntaxNode.getEndOffsetAsInt(): Int = endOffsetAsInt

@JvmName("startOffsetOfNode")
fun getStartOffsetAsInt(node: SyntaxNode): Int = node.startOffsetAsInt

fun SyntaxNode.findLeaf(offset: Int): SyntaxNode? = leafByOffset(offset.toLong())

@JvmName("findLeafOf")
fun findLeaf(node: SyntaxNode, offset: Int): SyntaxNode? = node.findLeaf(offset)

fun SyntaxNode.visitDescendants(filter: (SyntaxNode) -> Boolean = UtilsVisitDescendantsClosure, visitor: (SyntaxNode) -> Unit) {
    children().filter(filter).forEach {
        visitor(it)
        it.visitDescendants(filter, visitor)
    }
}
