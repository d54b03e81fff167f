/*
 * Pairs a start node and an end node, each with its own Long offset.
 */
package ai.grazie.code.lsp.server.features.completion

import fleet.com.jetbrains.lang.syntax.SyntaxNode

data class CodeBlock(
    val tokenStart: SyntaxNode,
    val tokenStartOffset: Long,
    val tokenEnd: SyntaxNode,
    val tokenEndOffset: Long,
)
