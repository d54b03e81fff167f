/*
 * Gives the language server a Python view of a document's syntax. It parses text with the Python
 * parser and sorts nodes into declarations, statements, expressions and docstrings by their
 * element type. The type sets are built once, since this is a singleton object. Finding a
 * docstring and choosing where new documentation goes both start from the node's first line-break
 * child.
 */
package ai.grazie.code.lsp.server.languages.python

import ai.grazie.code.insight.psi.endOffsetAsInt
import ai.grazie.code.lsp.server.features.SyntaxHandler

import fleet.com.intellij.psi.tree.IFileElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.next
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.com.jetbrains.python.PythonPsiParser

internal object PythonSyntaxHandler : SyntaxHandler {
    /**
     * Node types counted as statements; WITH_ITEM is included even though it sits inside a with
     * statement rather than standing alone.
     */
    private val statementTypes = TokenSet.create(
        PyElementTypes.EXPRESSION_STATEMENT,

        PyElementTypes.ASSIGNMENT_STATEMENT,
        PyElementTypes.AUG_ASSIGNMENT_STATEMENT,

        PyElementTypes.ASSERT_STATEMENT,
        PyElementTypes.BREAK_STATEMENT,
        PyElementTypes.CONTINUE_STATEMENT,
        PyElementTypes.DEL_STATEMENT,
        PyElementTypes.EXEC_STATEMENT,
        PyElementTypes.FOR_STATEMENT,
        PyElementTypes.TYPE_DECLARATION_STATEMENT,
        PyElementTypes.GLOBAL_STATEMENT,
        PyElementTypes.IF_STATEMENT,
        PyElementTypes.PASS_STATEMENT,
        PyElementTypes.PRINT_STATEMENT,
        PyElementTypes.RAISE_STATEMENT,
        PyElementTypes.RETURN_STATEMENT,
        PyElementTypes.TRY_EXCEPT_STATEMENT,
        PyElementTypes.WITH_STATEMENT,
        PyElementTypes.WHILE_STATEMENT,
        PyElementTypes.NONLOCAL_STATEMENT,

        PyElementTypes.WITH_ITEM,
    )

    /**
     * Node types counted as expressions, looked up by isExpression; EMPTY_EXPRESSION is listed, so
     * that node type counts as an expression too.
     */
    private val expressionTypes = TokenSet.create(
        PyElementTypes.EMPTY_EXPRESSION,
        PyElementTypes.REFERENCE_EXPRESSION,
        PyElementTypes.INTEGER_LITERAL_EXPRESSION,
        PyElementTypes.FLOAT_LITERAL_EXPRESSION,
        PyElementTypes.IMAGINARY_LITERAL_EXPRESSION,
        PyElementTypes.STRING_LITERAL_EXPRESSION,
        PyElementTypes.NONE_LITERAL_EXPRESSION,
        PyElementTypes.BOOL_LITERAL_EXPRESSION,
        PyElementTypes.PARENTHESIZED_EXPRESSION,
        PyElementTypes.SUBSCRIPTION_EXPRESSION,
        PyElementTypes.SLICE_EXPRESSION,
        PyElementTypes.SLICE_ITEM,
        PyElementTypes.BINARY_EXPRESSION,
        PyElementTypes.PREFIX_EXPRESSION,
        PyElementTypes.CALL_EXPRESSION,
        PyElementTypes.LIST_LITERAL_EXPRESSION,
        PyElementTypes.TUPLE_EXPRESSION,
        PyElementTypes.KEYWORD_ARGUMENT_EXPRESSION,
        PyElementTypes.STAR_ARGUMENT_EXPRESSION,
        PyElementTypes.LAMBDA_EXPRESSION,
        PyElementTypes.LIST_COMP_EXPRESSION,
        PyElementTypes.DICT_LITERAL_EXPRESSION,
        PyElementTypes.KEY_VALUE_EXPRESSION,
        PyElementTypes.REPR_EXPRESSION,
        PyElementTypes.GENERATOR_EXPRESSION,
        PyElementTypes.CONDITIONAL_EXPRESSION,
        PyElementTypes.YIELD_EXPRESSION,
        PyElementTypes.STAR_EXPRESSION,
        PyElementTypes.DOUBLE_STAR_EXPRESSION,
        PyElementTypes.ASSIGNMENT_EXPRESSION,
        PyElementTypes.SET_LITERAL_EXPRESSION,
        PyElementTypes.SET_COMP_EXPRESSION,
        PyElementTypes.DICT_COMP_EXPRESSION,
    )

    /**
     * A new PythonPsiParser is made on every call, and the root node of the tree for the whole
     * text is returned.
     */
    override fun parse(documentText: CharSequence): SyntaxNode {
        return parse2(PythonPsiParser(), documentText)
    }

    /**
     * Only function and class definitions count as declarations; module-level assignments do not.
     */
    override fun SyntaxNode.isDeclaration(): Boolean {
        return type == PyElementTypes.FUNCTION_DECLARATION || type == PyElementTypes.CLASS_DECLARATION
    }

    override fun SyntaxNode.isExpression(): Boolean {
        return type in expressionTypes
    }

    override fun SyntaxNode.isStatement(): Boolean {
        return type in statementTypes
    }

    /**
     * Matches only the DOCSTRING token type, so an ordinary string literal expression is not
     * treated as documentation.
     */
    override fun SyntaxNode.isDocumentationNode(): Boolean {
        return type == PyTokenTypes.DOCSTRING
    }

    /**
     * Returns null when the node has no identifier child.
     */
    override fun SyntaxNode.getIdentifierNode(): SyntaxNode? {
        return findFirstChild(PyTokenTypes.IDENTIFIER)
    }

    // A docstring is looked for between the first line break and the next one.
    override fun SyntaxNode.findDocumentationNodes(): Sequence<SyntaxNode> {
        val lineBreak = findFirstChild(PyTokenTypes.LINE_BREAK)
        // Scanning starts at the sibling after that line break; with no line-break child the loop
        // never runs and the result is empty.
        var potentialDocumentNode: SyntaxNode? = lineBreak?.next()

        while (potentialDocumentNode != null) {
            // Example: siblings LINE_BREAK, other node, DOCSTRING yield the docstring, while
            // LINE_BREAK, other node, LINE_BREAK stop at the second break with nothing found.
            when (potentialDocumentNode.type) {
                // At most one docstring is returned, as a one-element sequence.
                PyTokenTypes.DOCSTRING -> return sequenceOf(potentialDocumentNode)
                PyTokenTypes.LINE_BREAK -> break
                else -> {}
            }

            potentialDocumentNode = potentialDocumentNode.next()
        }

        return emptySequence()
    }

    override fun SyntaxNode.getDefaultDocumentationOffset(): Int? {
        // A whole-file node puts its documentation at the very start of the text.
        if (type is IFileElementType) return 0
        val lineBreak = findFirstChild(PyTokenTypes.LINE_BREAK)
        // Otherwise documentation goes just past the first line break, or nowhere (null) if the
        // node has none.
        return lineBreak?.endOffsetAsInt
    }
}
