// Stand-in for Fleet's Kotlin parser and its side of the syntax trees: the tree-sitter-kotlin kinds as the Kotlin
// compiler's node types, with names as direct children of their declarations.
package fleet.org.jetbrains.kotlin

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterGrammar
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterNode
import fleet.org.jetbrains.kotlin.kdoc.lexer.KDocTokens
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import org.treesitter.TreeSitterKotlin

class KotlinPsiParser : FleetPsiParser {
    override fun parse(builder: PsiBuilder) = builder.parseWith(KotlinGrammar)
}

internal object KotlinGrammar : TreeSitterGrammar(::TreeSitterKotlin) {
    private val names = setOf(
        "function_declaration", "property_declaration", "variable_declaration", "parameter", "class_parameter",
        "parameter_with_optional_type", "enum_entry",
    )

    override val fileType = KtNodeTypes.FILE
    override val comments = setOf("line_comment", "multiline_comment")
    override val docComment = KDocTokens.KDOC
    override val documented = TokenSet.create(KtNodeTypes.FUN, KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION, KtNodeTypes.PROPERTY)

    /**
     * Both lambda kinds map to LAMBDA_EXPRESSION, so a trailing lambda gives one LAMBDA_EXPRESSION
     * inside another. The Kotlin compiler instead builds LAMBDA_ARGUMENT around LAMBDA_EXPRESSION,
     * with a FUNCTION_LITERAL inside. Every when_condition, including in and is tests, becomes
     * WHEN_CONDITION_EXPRESSION, where the compiler uses WHEN_CONDITION_IN_RANGE and
     * WHEN_CONDITION_IS_PATTERN.
     */
    override val kinds = mapOf(
        "package_header" to KtNodeTypes.PACKAGE_DIRECTIVE,
        "import_list" to KtNodeTypes.IMPORT_LIST,
        "function_declaration" to KtNodeTypes.FUN,
        "class_declaration" to KtNodeTypes.CLASS,
        "object_declaration" to KtNodeTypes.OBJECT_DECLARATION,
        "companion_object" to KtNodeTypes.OBJECT_DECLARATION,
        "property_declaration" to KtNodeTypes.PROPERTY,
        "parameter" to KtNodeTypes.VALUE_PARAMETER,
        "class_parameter" to KtNodeTypes.VALUE_PARAMETER,
        "parameter_with_optional_type" to KtNodeTypes.VALUE_PARAMETER,
        "if_expression" to KtNodeTypes.IF,
        "try_expression" to KtNodeTypes.TRY,
        "catch_block" to KtNodeTypes.CATCH,
        "finally_block" to KtNodeTypes.FINALLY,
        "for_statement" to KtNodeTypes.FOR,
        "while_statement" to KtNodeTypes.WHILE,
        "do_while_statement" to KtNodeTypes.DO_WHILE,
        "when_expression" to KtNodeTypes.WHEN,
        "when_entry" to KtNodeTypes.WHEN_ENTRY,
        "when_condition" to KtNodeTypes.WHEN_CONDITION_EXPRESSION,
        "call_expression" to KtNodeTypes.CALL_EXPRESSION,
        "navigation_expression" to KtNodeTypes.DOT_QUALIFIED_EXPRESSION,
        "lambda_literal" to KtNodeTypes.LAMBDA_EXPRESSION,
        "annotated_lambda" to KtNodeTypes.LAMBDA_EXPRESSION,
        "prefix_expression" to KtNodeTypes.PREFIX_EXPRESSION,
        "postfix_expression" to KtNodeTypes.POSTFIX_EXPRESSION,
        "check_expression" to KtNodeTypes.IS_EXPRESSION,
        "string_literal" to KtNodeTypes.STRING_TEMPLATE,
        "this_expression" to KtNodeTypes.THIS_EXPRESSION,
        "super_expression" to KtNodeTypes.SUPER_EXPRESSION,
        "callable_reference" to KtNodeTypes.CALLABLE_REFERENCE_EXPRESSION,
        "collection_literal" to KtNodeTypes.COLLECTION_LITERAL_EXPRESSION,
        "simple_identifier" to KtTokens.IDENTIFIER,
        "type_identifier" to KtTokens.IDENTIFIER,
    ) + listOf(
        "additive_expression", "multiplicative_expression", "comparison_expression", "equality_expression",
        "conjunction_expression", "disjunction_expression", "elvis_expression", "infix_expression", "range_expression",
    ).associateWith { KtNodeTypes.BINARY_EXPRESSION }

    override fun comment(text: String): IElementType = when {
        text.startsWith("//") -> KtTokens.EOL_COMMENT
        text.startsWith("/**") && text != "/**/" -> KDocTokens.KDOC
        else -> KtTokens.BLOCK_COMMENT
    }

    override fun shape(node: TreeSitterNode) {
        when (node.kind) {
            "property_declaration" -> node.ofKind("variable_declaration").singleOrNull()?.let(node::splice)
            "function_body" -> if (node.children.firstOrNull()?.kind == "{") node.type = KtNodeTypes.BLOCK
            "lambda_literal" -> node.ofKind("statements").forEach { it.type = KtNodeTypes.BLOCK }
            "lambda_parameters" -> node.ofKind("variable_declaration").forEach { it.type = KtNodeTypes.VALUE_PARAMETER }
            "for_statement", "while_statement", "do_while_statement" -> {
                node.ofKind("variable_declaration").forEach { it.type = KtNodeTypes.VALUE_PARAMETER }
                node.ofKind("control_structure_body").forEach { it.type = KtNodeTypes.BODY }
            }
            "if_expression" -> {
                val elseAt = node.children.indexOfFirst { it.kind == "else" }
                node.children.forEachIndexed { i, child ->
                    if (child.kind == "control_structure_body") child.type = if (elseAt in 0 until i) KtNodeTypes.ELSE else KtNodeTypes.THEN
                }
            }
            "navigation_expression" ->
                if (node.ofKind("navigation_suffix").firstOrNull()?.children?.firstOrNull()?.kind == "?.") node.type = KtNodeTypes.SAFE_ACCESS_EXPRESSION
            "prefix_expression" -> when (node.children.firstOrNull()?.kind) {
                "annotation" -> node.type = KtNodeTypes.ANNOTATED_EXPRESSION
                "label" -> node.type = KtNodeTypes.LABELED_EXPRESSION
            }
            "check_expression" -> if (node.children.none { it.kind == "is" || it.kind == "!is" }) node.type = KtNodeTypes.BINARY_EXPRESSION
            "callable_reference" -> if (node.children.lastOrNull()?.kind == "class") node.type = KtNodeTypes.CLASS_LITERAL_EXPRESSION
        }
        if (node.kind != "lambda_literal") node.ofKind("statements").forEach(node::splice)
        if (node.kind != "identifier") {
            node.ofKind("simple_identifier").drop(if (node.kind in names) 1 else 0)
                .forEach { node.wrap(it, KtNodeTypes.REFERENCE_EXPRESSION) }
        }
    }
}
