/*
 * Narrows syntax node offsets to Int, and widens an Int offset to Long for leaf lookup, so callers
 * work with Int offsets only.
 */
package ai.grazie.code.insight.psi

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset

val SyntaxNode.startOffsetAsInt: Int get() = startOffset.toInt()

val SyntaxNode.endOffsetAsInt: Int get() = endOffset.toInt()

fun SyntaxNode.findLeaf(offset: Int): SyntaxNode? = leafByOffset(offset.toLong())
