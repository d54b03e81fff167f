/*
 * Turns Python syntax nodes into code blocks for classes, functions and lambdas bound by
 * assignment. The base provider receives a Python parser, import statements as ignored types, and
 * the node types handled here as matched types. extractCodeBlock picks the block kind from the
 * node type. Private helpers then split the node's children at the first colon into a header and a
 * body, and read any docstring from the first statement list. Headers and docstrings get their
 * first line re-indented to match the lines below it.
 */
package ai.grazie.code.features.python.codeblock

import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider

import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.util.takeWhileInclusive
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.com.jetbrains.python.PythonPsiParser

internal class PsiPythonCodeBlockProvider<out Path>(
    documentProvider: DocumentProvider<Path, *>,
) : PsiCodeBlockProvider<Path>(documentProvider) {

    override val parser: FleetPsiParser = PythonPsiParser()

    override val ignoredTypes: TokenSet = TokenSet.create(
        PyElementTypes.IMPORT_STATEMENT,
        PyElementTypes.FROM_IMPORT_STATEMENT,
    )

    /**
     * Assignment nodes are included so that `f = lambda x: x` reaches extractCodeBlock, whose
     * fallback branch returns null for assignments without a direct lambda child.
     */
    override val matchedTypes: TokenSet = TokenSet.create(
        PyElementTypes.CLASS_DECLARATION,
        PyElementTypes.FUNCTION_DECLARATION,
        PyElementTypes.LAMBDA_EXPRESSION,
    ) + assignmentNodeTypes


    override fun extractCodeBlock(node: SyntaxNode): CodeBlock? {
        return when (node.type) {
            // -- classes
            PyElementTypes.CLASS_DECLARATION -> {
                // A missing header drops the whole block, and the header text (e.g. "class A(B):")
                // is passed as returnType.
                val declaration  = getDeclaration(node) ?: return null
                CodeBlock(
                    type = CodeBlockType.CLASS,
                    name = getIdentifier(node),
                    returnType = declaration,
                    extraDeclaration = "",
                    body = getBody(node),
                    docstring = getDocString(node),
                )
            }
            // -- functions/methods
            PyElementTypes.FUNCTION_DECLARATION -> {
                val declaration  = getDeclaration(node) ?: return null
                CodeBlock(
                    type = CodeBlockType.FUNCTION,
                    name = getIdentifier(node),
                    returnType = declaration,
                    extraDeclaration = "",
                    body = getBody(node),
                    docstring = getDocString(node),
                )
            }
            else -> {
                when {
                    // -- lambdas
                    isAssignmentExpression(node) -> {
                        // Only direct children are searched, so in `f = g(lambda: 0)` the lambda
                        // sits inside a call and the result is null.
                        val lambdaExpression =
                            node.children().find { it.type == PyElementTypes.LAMBDA_EXPRESSION }

                        if (lambdaExpression != null) {
                            val declaration = getDeclaration(lambdaExpression) ?: return null
                            CodeBlock(
                                type = CodeBlockType.FUNCTION,
                                name = node.findFirstChild { it.type == PyElementTypes.TARGET_EXPRESSION }?.let { getIdentifier(it) },
                                returnType = declaration,
                                extraDeclaration = "",
                                body = getBody(lambdaExpression),
                                docstring = getDocString(lambdaExpression),
                            )
                        }
                        else {
                            null
                        }
                    }
                    else -> null
                }
            }
        }
    }


    /**
     * The colon itself is kept: for `def f(x) -> int:` the header ends with ":", and with no colon
     * every child is taken.
     */
    private fun getDeclaration(node: SyntaxNode): CodeElement? =
        node.children()
            .takeWhileInclusive { it.type != PyTokenTypes.COLON }
            .toCodeElement()?.fixMissingIndentationAtFirstLine()

    /**
     * Each step needs its node to exist, and the docstring is the DOCSTRING token of the string
     * literal in the first expression statement; any missing link yields null.
     */
    private fun getDocString(node: SyntaxNode): CodeElement? {
        return node.findFirstChild { it.type == PyElementTypes.STATEMENT_LIST }
            ?.findFirstChild { it.type == PyElementTypes.EXPRESSION_STATEMENT }
            ?.findFirstChild { it.type == PyElementTypes.STRING_LITERAL_EXPRESSION }
            ?.firstChildToCodeElement(PyTokenTypes.DOCSTRING)
            ?.fixMissingIndentationAtFirstLine()

    }
    private fun isAssignmentExpression(node: SyntaxNode): Boolean {
        return node.type == PyElementTypes.ASSIGNMENT_STATEMENT || node.type == PyElementTypes.ASSIGNMENT_EXPRESSION
    }

    // gives the first line the minimal indentation of the following non-blank lines
    private fun CodeElement.fixMissingIndentationAtFirstLine(): CodeElement {
        val lines = this.text.lines()
        // Example: "def m(self):\n        pass" gives a minimum of 8, so the first line becomes "
        // def m(self):"; with one line the minimum is 0 and the first line is only left-trimmed.
        val minimalIndent = lines
            .drop(1) // skip first line while computing indent
            .filter(String::isNotBlank)
            .minOfOrNull { line -> line.indexOfFirst { !it.isWhitespace() }.coerceAtLeast(0) } ?: 0
        // Rejoining with "\n" also turns any "\r\n" endings split by lines() into "\n", while the
        // offset is kept unchanged.
        val fixed = lines
            .mapIndexed { index, line ->
                if (index == 0) {
                    " ".repeat(minimalIndent) + line.trimStart()
                }
                else {
                    line
                }
            }
            .joinToString("\n")

        return CodeElement(fixed, this.offset)
    }

    /**
     * Everything after the first colon, e.g. the statement list of a def or the expression of a
     * lambda; with no colon every child is dropped.
     */
    private fun getBody(node: SyntaxNode): CodeElement? =
        node.children().dropWhile { it.type != PyTokenTypes.COLON }.drop(1).toCodeElement()

    private fun getIdentifier(node: SyntaxNode) = getIdentifier(node, PyTokenTypes.IDENTIFIER)


    companion object {
        // Held in the companion so it is initialised before the instance initialiser of
        // matchedTypes reads it.
        private val assignmentNodeTypes = TokenSet.create(PyElementTypes.ASSIGNMENT_EXPRESSION, PyElementTypes.ASSIGNMENT_STATEMENT)
    }
}
