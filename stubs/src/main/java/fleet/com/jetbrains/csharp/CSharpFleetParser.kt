// Stand-in for Rider's C# parser in Fleet and its side of the syntax trees: the tree-sitter-c-sharp kinds as node
// classes, declaration names as direct children, comments as siblings of what they precede.
package fleet.com.jetbrains.csharp

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.IFileElementType
import fleet.com.jetbrains.csharp.parser.CSharpTokenType
import fleet.com.jetbrains.csharp.parser.CsAttributeDeclarationNode
import fleet.com.jetbrains.csharp.parser.CsExpressionNode
import fleet.com.jetbrains.csharp.parser.CsIdRoleNode
import fleet.com.jetbrains.csharp.parser.CsMemberDeclarationNode
import fleet.com.jetbrains.csharp.parser.CsStatementNode
import fleet.com.jetbrains.csharp.parser.CsTypeDeclarationNode
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterGrammar
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterNode
import org.treesitter.TreeSitterCSharp

class CSharpFleetParser : FleetPsiParser {
    override fun parse(builder: PsiBuilder) = builder.parseWith(CSharpGrammar)
}

internal object CSharpGrammar : TreeSitterGrammar(::TreeSitterCSharp) {
    private val name = CsIdRoleNode("IDENTIFIER")

    override val fileType = IFileElementType("csharp.FILE")
    override val comments = setOf("comment")

    override val kinds = kindsOf(
        "class_declaration struct_declaration interface_declaration enum_declaration record_declaration delegate_declaration",
        ::CsTypeDeclarationNode,
    ) + kindsOf(
        "method_declaration constructor_declaration destructor_declaration property_declaration field_declaration " +
            "event_declaration event_field_declaration indexer_declaration operator_declaration " +
            "conversion_operator_declaration enum_member_declaration local_function_statement",
        ::CsMemberDeclarationNode,
    ) + kindsOf(
        "block break_statement checked_statement continue_statement do_statement empty_statement expression_statement " +
            "fixed_statement for_statement foreach_statement global_statement goto_statement if_statement " +
            "labeled_statement local_declaration_statement lock_statement return_statement switch_statement " +
            "throw_statement try_statement unsafe_statement using_statement while_statement yield_statement",
        ::CsStatementNode,
    ) + kindsOf(
        "anonymous_method_expression anonymous_object_creation_expression array_creation_expression as_expression " +
            "assignment_expression await_expression binary_expression cast_expression checked_expression " +
            "conditional_access_expression conditional_expression declaration_expression default_expression " +
            "element_access_expression element_binding_expression implicit_array_creation_expression " +
            "implicit_object_creation_expression implicit_stackalloc_expression initializer_expression " +
            "interpolated_string_expression invocation_expression is_expression is_pattern_expression lambda_expression " +
            "makeref_expression member_access_expression member_binding_expression object_creation_expression " +
            "parenthesized_expression postfix_unary_expression prefix_unary_expression query_expression range_expression " +
            "ref_expression reftype_expression refvalue_expression sizeof_expression stackalloc_expression " +
            "switch_expression throw_expression tuple_expression typeof_expression unary_expression with_expression " +
            "boolean_literal character_literal integer_literal null_literal real_literal string_literal " +
            "verbatim_string_literal raw_string_literal",
        ::CsExpressionNode,
    ) + kindsOf("attribute_list", ::CsAttributeDeclarationNode)

    override val tokens = mapOf(
        "{" to CSharpTokenType.LBRACE,
        "}" to CSharpTokenType.RBRACE,
        "(" to CSharpTokenType.LPARENTH,
        ")" to CSharpTokenType.RPARENTH,
        "[" to CSharpTokenType.LBRACKET,
        "]" to CSharpTokenType.RBRACKET,
    )

    override fun comment(text: String): IElementType =
        if (text.startsWith("//")) CSharpTokenType.END_OF_LINE_COMMENT else CSharpTokenType.C_STYLE_COMMENT

    override fun shape(node: TreeSitterNode) {
        if (node.kind == "field_declaration" || node.kind == "event_field_declaration") {
            node.ofKind("variable_declaration").forEach(node::splice)
            node.ofKind("variable_declarator").forEach(node::splice)
        }
        if (node.type is CsTypeDeclarationNode || node.type is CsMemberDeclarationNode) {
            node.child("name")?.takeIf { it.kind == "identifier" }?.type = name
        }
    }

    private fun kindsOf(kinds: String, type: (String) -> IElementType) = kinds.split(' ').associateWith(type)
}
