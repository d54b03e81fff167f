// Stand-in for Fleet's Python parser and its side of the syntax trees: the tree-sitter-python kinds as IntelliJ
// Python's element types, with store and load positions told apart and docstrings as leaves.
package fleet.com.jetbrains.python

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterGrammar
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterNode
import fleet.com.jetbrains.python.psi.PyFileElementType
import org.treesitter.TreeSitterPython

class PythonPsiParser : FleetPsiParser {
    override fun parse(builder: PsiBuilder) = builder.parseWith(PythonGrammar)
}

internal object PythonGrammar : TreeSitterGrammar(::TreeSitterPython) {
    private val parameters = setOf("typed_parameter", "default_parameter", "typed_default_parameter", "list_splat_pattern", "dictionary_splat_pattern")

    override val fileType = PyFileElementType.INSTANCE
    override val comments = setOf("comment")

    override val kinds = mapOf(
        "function_definition" to PyElementTypes.FUNCTION_DECLARATION,
        "class_definition" to PyElementTypes.CLASS_DECLARATION,
        "block" to PyElementTypes.STATEMENT_LIST,
        "identifier" to PyTokenTypes.IDENTIFIER,
        "attribute" to PyElementTypes.REFERENCE_EXPRESSION,
        "dotted_name" to PyElementTypes.REFERENCE_EXPRESSION,
        "import_statement" to PyElementTypes.IMPORT_STATEMENT,
        "import_from_statement" to PyElementTypes.FROM_IMPORT_STATEMENT,
        "future_import_statement" to PyElementTypes.FROM_IMPORT_STATEMENT,
        "wildcard_import" to PyElementTypes.STAR_IMPORT_ELEMENT,
        "expression_statement" to PyElementTypes.EXPRESSION_STATEMENT,
        "assert_statement" to PyElementTypes.ASSERT_STATEMENT,
        "break_statement" to PyElementTypes.BREAK_STATEMENT,
        "continue_statement" to PyElementTypes.CONTINUE_STATEMENT,
        "delete_statement" to PyElementTypes.DEL_STATEMENT,
        "exec_statement" to PyElementTypes.EXEC_STATEMENT,
        "for_statement" to PyElementTypes.FOR_STATEMENT,
        "global_statement" to PyElementTypes.GLOBAL_STATEMENT,
        "if_statement" to PyElementTypes.IF_STATEMENT,
        "pass_statement" to PyElementTypes.PASS_STATEMENT,
        "print_statement" to PyElementTypes.PRINT_STATEMENT,
        "raise_statement" to PyElementTypes.RAISE_STATEMENT,
        "return_statement" to PyElementTypes.RETURN_STATEMENT,
        "try_statement" to PyElementTypes.TRY_EXCEPT_STATEMENT,
        "with_statement" to PyElementTypes.WITH_STATEMENT,
        "while_statement" to PyElementTypes.WHILE_STATEMENT,
        "nonlocal_statement" to PyElementTypes.NONLOCAL_STATEMENT,
        "with_item" to PyElementTypes.WITH_ITEM,
        "integer" to PyElementTypes.INTEGER_LITERAL_EXPRESSION,
        "float" to PyElementTypes.FLOAT_LITERAL_EXPRESSION,
        "string" to PyElementTypes.STRING_LITERAL_EXPRESSION,
        "concatenated_string" to PyElementTypes.STRING_LITERAL_EXPRESSION,
        "none" to PyElementTypes.NONE_LITERAL_EXPRESSION,
        "true" to PyElementTypes.BOOL_LITERAL_EXPRESSION,
        "false" to PyElementTypes.BOOL_LITERAL_EXPRESSION,
        "parenthesized_expression" to PyElementTypes.PARENTHESIZED_EXPRESSION,
        "subscript" to PyElementTypes.SUBSCRIPTION_EXPRESSION,
        "slice" to PyElementTypes.SLICE_EXPRESSION,
        "binary_operator" to PyElementTypes.BINARY_EXPRESSION,
        "boolean_operator" to PyElementTypes.BINARY_EXPRESSION,
        "comparison_operator" to PyElementTypes.BINARY_EXPRESSION,
        "unary_operator" to PyElementTypes.PREFIX_EXPRESSION,
        "not_operator" to PyElementTypes.PREFIX_EXPRESSION,
        "await" to PyElementTypes.PREFIX_EXPRESSION,
        "call" to PyElementTypes.CALL_EXPRESSION,
        "list" to PyElementTypes.LIST_LITERAL_EXPRESSION,
        "tuple" to PyElementTypes.TUPLE_EXPRESSION,
        "expression_list" to PyElementTypes.TUPLE_EXPRESSION,
        "keyword_argument" to PyElementTypes.KEYWORD_ARGUMENT_EXPRESSION,
        "lambda" to PyElementTypes.LAMBDA_EXPRESSION,
        "list_comprehension" to PyElementTypes.LIST_COMP_EXPRESSION,
        "dictionary" to PyElementTypes.DICT_LITERAL_EXPRESSION,
        "pair" to PyElementTypes.KEY_VALUE_EXPRESSION,
        "generator_expression" to PyElementTypes.GENERATOR_EXPRESSION,
        "conditional_expression" to PyElementTypes.CONDITIONAL_EXPRESSION,
        "yield" to PyElementTypes.YIELD_EXPRESSION,
        "list_splat" to PyElementTypes.STAR_EXPRESSION,
        "dictionary_splat" to PyElementTypes.DOUBLE_STAR_EXPRESSION,
        "named_expression" to PyElementTypes.ASSIGNMENT_EXPRESSION,
        "set" to PyElementTypes.SET_LITERAL_EXPRESSION,
        "set_comprehension" to PyElementTypes.SET_COMP_EXPRESSION,
        "dictionary_comprehension" to PyElementTypes.DICT_COMP_EXPRESSION,
    )

    override val tokens = mapOf(":" to PyTokenTypes.COLON, "." to PyTokenTypes.DOT, "import" to PyTokenTypes.IMPORT_KEYWORD)

    override fun comment(text: String): IElementType = PyTokenTypes.END_OF_LINE_COMMENT

    override fun whitespace(text: String): IElementType = if ('\n' in text) PyTokenTypes.LINE_BREAK else PyTokenTypes.SPACE

    override fun shape(node: TreeSitterNode) {
        if (node.kind == "expression_statement") collapseAssignment(node)
        when (node.kind) {
            "assignment", "augmented_assignment", "for_statement", "for_in_clause" -> target(node, node.child("left"))
            "named_expression" -> target(node, node.child("name"))
            "aliased_import", "as_pattern" -> target(node, node.child("alias"))
            "parameters", "lambda_parameters" -> node.children.toList().forEach {
                if (it.kind == "identifier") node.wrap(it, PyElementTypes.NAMED_PARAMETER)
                if (it.kind in parameters) it.type = PyElementTypes.NAMED_PARAMETER
            }
            "import_from_statement", "future_import_statement" -> {
                node.ofKind("relative_import").forEach(node::splice)
                node.ofKind("import_prefix").forEach(node::splice)
            }
            "module" -> docstring(node)
            "function_definition", "class_definition" -> node.child("body")?.let(::docstring)
            "integer", "float" -> if (node.text.endsWith("j", ignoreCase = true)) node.type = PyElementTypes.IMAGINARY_LITERAL_EXPRESSION
        }
        if (node.kind != "dotted_name") {
            node.ofKind("identifier").filterNot {
                if (node.kind == "attribute") it.field == "attribute"
                else it.field == "name" || node.type == PyElementTypes.TARGET_EXPRESSION || node.type == PyElementTypes.NAMED_PARAMETER
            }.forEach { node.wrap(it, PyElementTypes.REFERENCE_EXPRESSION) }
        }
    }

    private fun collapseAssignment(node: TreeSitterNode) {
        val assignment = node.children.singleOrNull()?.takeIf { it.kind == "assignment" || it.kind == "augmented_assignment" } ?: return
        node.type = when {
            assignment.kind == "augmented_assignment" -> PyElementTypes.AUG_ASSIGNMENT_STATEMENT
            assignment.ofKind("=").isEmpty() -> PyElementTypes.TYPE_DECLARATION_STATEMENT
            else -> PyElementTypes.ASSIGNMENT_STATEMENT
        }
        node.kind = assignment.kind
        node.splice(assignment)
    }

    private fun target(parent: TreeSitterNode, target: TreeSitterNode?) {
        when (target?.kind) {
            "identifier" -> parent.wrap(target, PyElementTypes.TARGET_EXPRESSION)
            "attribute", "as_pattern_target" -> target.type = PyElementTypes.TARGET_EXPRESSION
            "pattern_list", "tuple_pattern", "list_pattern", "list_splat_pattern" -> target.children.toList().forEach { target(target, it) }
        }
    }

    private fun docstring(body: TreeSitterNode) {
        val statement = body.children.firstOrNull { !it.isComment }?.takeIf { it.type == PyElementTypes.EXPRESSION_STATEMENT }
        val string = statement?.children?.singleOrNull()?.takeIf { it.kind == "string" } ?: return
        string.wrap(0, string.children.lastIndex, PyTokenTypes.DOCSTRING)
        string.children.single().children.clear()
    }
}
