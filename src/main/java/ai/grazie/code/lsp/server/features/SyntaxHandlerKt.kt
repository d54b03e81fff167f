@file:JvmName("SyntaxHandlerKt")

package ai.grazie.code.lsp.server.features

import ai.grazie.code.insight.psi.findLeaf
import ai.grazie.text.TextRange

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors

internal fun SyntaxNode.findRelevantNodes(range: TextRange, isRelevant: (SyntaxNode) -> Boolean): Sequence<SyntaxNode> {
    val relevant = selection(this, range).filter { isRelevant(it) }
    if (relevant.any()) return relevant
    return sequenceOf(findLeaf(range.start)?.ancestors()?.firstOrNull { isRelevant(it) } ?: return emptySequence())
}
