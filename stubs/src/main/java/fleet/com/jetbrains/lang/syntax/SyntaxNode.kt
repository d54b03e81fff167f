// Stand-in for Fleet's syntax tree: a read-only, lossless concrete syntax tree with offsets in chars.
package fleet.com.jetbrains.lang.syntax

import fleet.com.intellij.psi.tree.IElementType

interface SyntaxNode {
    val type: IElementType
    val text: CharSequence
    val startOffset: Long
    val endOffset: Long

    fun parent(): SyntaxNode?
    fun prevSibling(): SyntaxNode?
    fun nextSibling(): SyntaxNode?
    fun firstChild(): SyntaxNode?
    fun lastChild(): SyntaxNode?
}

val SyntaxNode.length: Long get() = endOffset - startOffset

fun SyntaxNode.children(): Sequence<SyntaxNode> = generateSequence(firstChild()) { it.nextSibling() }

fun SyntaxNode.childrenBackward(): Sequence<SyntaxNode> = generateSequence(lastChild()) { it.prevSibling() }

fun SyntaxNode.descendants(filter: (SyntaxNode) -> Boolean = { true }): Sequence<SyntaxNode> = sequence {
    if (filter(this@descendants)) {
        yield(this@descendants)
        children().forEach { yieldAll(it.descendants(filter)) }
    }
}

fun SyntaxNode.descendantsByOffset(offset: Int): Sequence<SyntaxNode> =
    generateSequence(takeIf { offset in startOffset until endOffset }) { node ->
        node.children().firstOrNull { offset in it.startOffset until it.endOffset }
    }

fun SyntaxNode.findFirstChild(type: IElementType): SyntaxNode? = findFirstChild { it.type == type }

fun SyntaxNode.findFirstChild(predicate: (SyntaxNode) -> Boolean): SyntaxNode? = children().firstOrNull(predicate)

fun SyntaxNode.ancestors(): Sequence<SyntaxNode> = generateSequence(this) { it.parent() }

fun SyntaxNode.leafByOffset(offset: Long): SyntaxNode? = descendantsByOffset(offset.toInt()).lastOrNull()?.takeIf { it.firstChild() == null }

fun SyntaxNode.firstLeaf(): SyntaxNode = generateSequence(this) { it.firstChild() }.last()

fun SyntaxNode.leafLeft(): SyntaxNode? =
    ancestors().firstNotNullOfOrNull { it.prevSibling() }?.let { generateSequence(it) { node -> node.lastChild() }.last() }

fun SyntaxNode.leafRight(): SyntaxNode? = ancestors().firstNotNullOfOrNull { it.nextSibling() }?.firstLeaf()

fun SyntaxNode.next(): SyntaxNode? = firstChild() ?: ancestors().firstNotNullOfOrNull { it.nextSibling() }
