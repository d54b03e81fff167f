package ai.grazie.code.lsp.server.features

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.toDocumentPosition
import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.toLspPosition
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.psi.endOffsetAsInt
import ai.grazie.code.insight.psi.findLeaf
import ai.grazie.code.insight.psi.startOffsetAsInt
import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService
import ai.grazie.text.TextRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import org.eclipse.lsp4j.Range

/**
 * Converts LSP line/character positions into offsets within content.
 */
fun Range.toCETextRange(content: CharSequence): TextRange {
    val startOffset = Documents.toOffset(start.toDocumentPosition(), content)
    val endOffset = Documents.toOffset(end.toDocumentPosition(), content)
    return TextRange(startOffset, endOffset)
}

/**
 * Find the sequence of "important" nodes/leaves on the given selection range
 * - Start with the common parent between the first and last leaf in the given range
 * - Take its first child that ends after the start of the range
 * - Move along the siblings until a node that reaches the end of the range
 * - Collect the nodes from the previous step into a sequence
 *
 * @param topLevelNode - the root of the current document
 * @param selectionRange - an offset range for the selection
 * @return Sequence of important nodes from the given range
 */
fun selection(
    topLevelNode: SyntaxNode,
    selectionRange: TextRange
): Sequence<SyntaxNode> {
    val startNode = topLevelNode.findLeaf(selectionRange.start)
    // endInclusive is used because the leaf at endExclusive would already lie past the selection.
    val endNode = topLevelNode.findLeaf(selectionRange.endInclusive)
    if (startNode == null || endNode == null) {
        return emptySequence()
    }
    val root = findCommonParent(startNode, endNode) ?: return emptySequence()

    // Descend from the common ancestor only to the first element ending after the selection start
    val firstCandidate = root.findFirstChild { it.endOffsetAsInt > selectionRange.start } ?: root.takeIf { it.endOffsetAsInt > selectionRange.start }
    
    return generateSequence(firstCandidate) { node ->
        val nodeEndOffset = node.endOffsetAsInt
        // Stops at the first node reaching the selection end. A missing next sibling also ends the
        // sequence.
        if (nodeEndOffset >= selectionRange.endExclusive) return@generateSequence null
        node.nextSibling()
    }
}

/**
 * Brings both nodes to equal depth, then climbs both in lockstep. Returns null when they share no
 * ancestor.
 */
fun findCommonParent(element1: SyntaxNode, element2: SyntaxNode): SyntaxNode? {
    if (element1 === element2) return element1

    // The node itself is counted, so a node with two ancestors has depth 3.
    var depth1 = getDepth(element1)
    var depth2 = getDepth(element2)
    var ancestor1: SyntaxNode? = element1
    var ancestor2: SyntaxNode? = element2

    while (depth1 > depth2 && ancestor1 != null) {
        ancestor1 = ancestor1.parent()
        depth1--
    }

    while (depth2 > depth1 && ancestor2 != null) {
        ancestor2 = ancestor2.parent()
        depth2--
    }

    while (ancestor1 != null && ancestor2 != null && ancestor1 != ancestor2) {
        ancestor1 = ancestor1.parent()
        ancestor2 = ancestor2.parent()
    }

    return ancestor1
}

fun getDepth(syntaxNode: SyntaxNode): Int {
    var depth = 0
    var node: SyntaxNode? = syntaxNode
    while (node != null) {
        node = node.parent()
        depth++
    }
    return depth
}

fun SyntaxNode.containsRange(range: TextRange): Boolean {
    val startOffset = this.startOffsetAsInt
    val endOffset = this.endOffsetAsInt
    return range.start >= startOffset && range.endInclusive <= endOffset
}

fun nodeIsWhitespace(node: SyntaxNode): Boolean {
    // Empty text also counts as whitespace.
    return node.text.isBlank()
}

/**
 * Widens the selection to whole statements and declarations. Returns null when neither is found.
 */
fun SyntaxHandler.findReasonableModificationRange(
    selectedRange: Range,
    documentText: CharSequence,
): Range? {
    val range = selectedRange.toCETextRange(documentText)
    val root = this.parse(documentText)
    val leavesInRange = root.findStatementsInRange(range)
    val declarations = root.findDeclarationsInRange(range)
    val firstDeclaration = declarations.firstOrNull()
    val lastDeclaration = declarations.lastOrNull()
    val firstLeaf = leavesInRange.firstOrNull()
    val lastLeaf = leavesInRange.lastOrNull()
    val result = when {
        // The `!!` in later branches are guarded by the any() checks of earlier branches.
        !leavesInRange.any() && !declarations.any() -> null
        !leavesInRange.any() -> TextRange(firstDeclaration!!.startOffsetAsInt, lastDeclaration!!.endOffsetAsInt)
        !declarations.any() -> TextRange(firstLeaf!!.startOffsetAsInt, lastLeaf!!.endOffsetAsInt)
        // When the parents differ, the selection crosses nesting levels, and the range is taken
        // from one kind of node only.
        firstLeaf!!.parent() != lastDeclaration!!.parent() && firstDeclaration!!.parent() != lastLeaf!!.parent() -> {
            // Declarations win when the selection starts exactly at the first one, or when there
            // are several and the selection extends past the last statement.
            if (firstDeclaration.startOffsetAsInt == range.start || (declarations.count() > 1 && range.endExclusive > lastLeaf.endOffsetAsInt)) {
                TextRange(firstDeclaration.startOffsetAsInt, lastDeclaration.endOffsetAsInt) // first DECL to last
            } else {
                TextRange(firstLeaf.startOffsetAsInt, lastLeaf.endOffsetAsInt) // first leaf to last
            }
        }

        else -> TextRange( // the range hosting everything that is highlighted
            Integer.min(firstLeaf.startOffsetAsInt, firstDeclaration!!.startOffsetAsInt),
            Integer.max(lastDeclaration!!.endOffsetAsInt, lastLeaf!!.endOffsetAsInt),
        )
    }
    return result?.toLspRange(documentText)
}

/**
 * Returns the range of the largest ancestor of the selection whose text is shorter than
 * limitChars.
 */
fun SyntaxHandler.findLimitedContainingNodeRange(
    selectedRange: Range,
    documentText: CharSequence,
    limitChars: Int
): Range? {
    val range = selectedRange.toCETextRange(documentText)
    val root = this.parse(documentText)
    val firstLeaf = root.findLeaf(range.start)
    val lastLeaf = root.findLeaf(range.endInclusive)
    val result = when {
        // Without leaves at both ends, the selection is returned unchanged.
        firstLeaf == null || lastLeaf == null -> range
        else -> {
            // Example: with limitChars 100 and ancestors of lengths 20, 80 and 300, the 80-char
            // node is chosen. A node of exactly 100 chars is rejected.
            val largestSuitableNode = generateSequence(findCommonParent(firstLeaf, lastLeaf)) { it.parent() }
                .filter { it.text.length < limitChars } // nodes are expanding, so we will leave the last suited node
                .lastOrNull()
            if (largestSuitableNode != null) {
                TextRange(largestSuitableNode.startOffsetAsInt, largestSuitableNode.endOffsetAsInt)
            } else {
                // If even the common parent is too long, the range falls back to the span from the
                // first leaf to the last.
                TextRange(firstLeaf.startOffsetAsInt, lastLeaf.endOffsetAsInt)
            }
        }
    }
    return result.toLspRange(documentText)
}

/**
 * The end uses endExclusive, matching the exclusive end of an LSP range.
 */
fun TextRange.toLspRange(documentText: CharSequence): Range {
    return Range(
        Documents.toPosition(this.start, documentText).toLspPosition(),
        Documents.toPosition(this.endExclusive, documentText).toLspPosition(),
    )
}
