// Stand-in for CLion's C/C++ parser in Fleet and its side of the syntax trees: the tree-sitter-cpp kinds as CLion's
// node types, declarator chains spliced so that names are direct children, template headers split off as preceding
// siblings, comments as siblings of what they precede.
package com.cpp

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.IFileElementType
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterGrammar
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterNode
import org.treesitter.TreeSitterCpp

class CppFleetDefaultParser : FleetPsiParser {
    override fun parse(builder: PsiBuilder) = builder.parseWith(CppGrammar)
}

internal object CppGrammar : TreeSitterGrammar(::TreeSitterCpp) {
    private val declarators = setOf(
        "function_declarator", "pointer_declarator", "reference_declarator", "qualified_identifier", "init_declarator",
        "array_declarator", "parenthesized_declarator", "attributed_declarator", "pointer_type_declarator",
    )
    private val names = setOf("identifier", "field_identifier", "type_identifier", "destructor_name", "operator_name", "operator_cast")

    override val fileType = IFileElementType("cpp.FILE")
    override val comments = setOf("comment")

    override val kinds = mapOf(
        "lambda_expression" to CppNodes.LAMBDA_EXPRESSION,
        "if_statement" to CppNodes.IF_STATEMENT,
        "type_definition" to CppNodes.TYPEDEF_DECLARATION,
        "alias_declaration" to CppNodes.TYPEDEF_DECLARATION,
    ) + listOf(
        "expression_statement", "return_statement", "break_statement", "continue_statement", "goto_statement", "throw_statement",
    ).associateWith { CppNodes.LINE_STATEMENT } + listOf(
        "for_statement", "for_range_loop", "while_statement", "do_statement", "switch_statement", "try_statement",
    ).associateWith { CppNodes.KOPS_LIKE_STATEMENT }

    override fun comment(text: String): IElementType = CppNodes.COMMENT

    override fun shape(node: TreeSitterNode) {
        while (true) {
            val template = node.ofKind("template_declaration").firstOrNull() ?: break
            template.wrap(0, 1, CppNodes.TEMPLATE_DECLARATION)
            node.splice(template)
        }
        when (node.kind) {
            "compound_statement" -> node.ofKind("declaration").forEach { it.type = CppNodes.LINE_STATEMENT }
            "function_definition", "declaration", "field_declaration" -> if (node.type != CppNodes.LINE_STATEMENT) member(node)
            "type_definition" -> name(node, node.child("declarator"))
            "alias_declaration" -> name(node, node.child("name"))
            "class_specifier", "struct_specifier", "union_specifier" -> if (node.child("body") != null) {
                node.type = if (node.kind == "class_specifier") CppNodes.CLASS_DECLARATION else CppNodes.STRUCT_DECLARATION
                name(node, node.child("name"))
            }
        }
    }

    private fun member(node: TreeSitterNode) {
        val isFunction = node.kind == "function_definition" || generateSequence(node.child("declarator")) { part ->
            part.children.firstOrNull { it.kind in declarators }
        }.any { it.kind == "function_declarator" }
        val isStatic = node.children.any { it.kind == "storage_class_specifier" && it.text == "static" }
        val name = name(node, node.child("declarator"))
        node.type = when {
            !isFunction -> if (node.kind == "field_declaration" && isStatic) CppNodes.STATIC_FIELD_DECLARATION else return
            name?.kind == "destructor_name" -> CppNodes.DESTRUCTOR_DECLARATION
            name?.kind == "operator_name" || name?.kind == "operator_cast" -> CppNodes.OPERATOR_DECLARATION
            node.child("type") == null -> CppNodes.CONSTRUCTOR_DECLARATION
            node.kind != "field_declaration" -> CppNodes.FUNCTION_DECLARATION
            isStatic -> CppNodes.STATIC_METHOD_DECLARATION
            else -> CppNodes.METHOD_DECLARATION
        }
    }

    /** Splices the declarators from [first] down to the name into [node] and makes the name its IDENTIFIER child. */
    private fun name(node: TreeSitterNode, first: TreeSitterNode?): TreeSitterNode? {
        var part = first
        while (part != null && part.kind in declarators) {
            node.splice(part)
            part = part.children.firstOrNull { it.kind in declarators || it.kind in names }
        }
        return part?.takeIf { it.kind in names }?.also { it.type = CppNodes.IDENTIFIER }
    }
}
