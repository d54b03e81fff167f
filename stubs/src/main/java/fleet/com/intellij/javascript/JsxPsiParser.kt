// Stand-in for Fleet's JavaScript parser and its side of the syntax trees: the tree-sitter-javascript kinds as
// IntelliJ's JavaScript element types, `export` merged into the exported declaration, doc comments as the first
// children of the declarations they precede.
package fleet.com.intellij.javascript

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.IFileElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterGrammar
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterNode
import org.treesitter.TSLanguage
import org.treesitter.TreeSitterJavascript

class JsxPsiParser : FleetPsiParser {
    override fun parse(builder: PsiBuilder) = builder.parseWith(JavaScriptGrammar)
}

internal object JavaScriptGrammar : JsGrammar(::TreeSitterJavascript, JSElementTypes.FILE)

internal open class JsGrammar(language: () -> TSLanguage, override val fileType: IFileElementType) : TreeSitterGrammar(language) {
    override val comments = setOf("comment")
    override val docComment = JSTokenTypes.DOC_COMMENT
    override val documented = TokenSet.create(
        BasicJavaScriptStubElementTypes.CLASS, JSStubElementTypes.FUNCTION_DECLARATION, JSStubElementTypes.VAR_STATEMENT,
        BasicJavaScriptStubElementTypes.FIELD_STATEMENT, JSStubElementTypes.PROPERTY,
    )

    override val kinds: Map<String, IElementType> = expressions + mapOf(
        "labeled_statement" to JSElementTypes.LABELED_STATEMENT,
        "expression_statement" to JSElementTypes.EXPRESSION_STATEMENT,
        "debugger_statement" to JSElementTypes.DEBUGGER_STATEMENT,
        "empty_statement" to JSElementTypes.EMPTY_STATEMENT,
        "if_statement" to JSElementTypes.IF_STATEMENT,
        "continue_statement" to JSElementTypes.CONTINUE_STATEMENT,
        "break_statement" to JSElementTypes.BREAK_STATEMENT,
        "with_statement" to JSElementTypes.WITH_STATEMENT,
        "throw_statement" to JSElementTypes.THROW_STATEMENT,
        "try_statement" to JSElementTypes.TRY_STATEMENT,
        "catch_clause" to JSElementTypes.CATCH_BLOCK,
        "switch_case" to JSElementTypes.CASE_CLAUSE,
        "switch_default" to JSElementTypes.CASE_CLAUSE,
        "switch_statement" to JSElementTypes.SWITCH_STATEMENT,
        "for_statement" to JSElementTypes.FOR_STATEMENT,
        "for_in_statement" to JSElementTypes.FOR_IN_STATEMENT,
        "while_statement" to JSElementTypes.WHILE_STATEMENT,
        "do_statement" to JSElementTypes.DOWHILE_STATEMENT,
        "return_statement" to BasicJavaScriptStubElementTypes.RETURN_STATEMENT,
        "import_statement" to BasicJavaScriptStubElementTypes.IMPORT_STATEMENT,
        "lexical_declaration" to JSStubElementTypes.VAR_STATEMENT,
        "variable_declaration" to JSStubElementTypes.VAR_STATEMENT,
        "variable_declarator" to JSStubElementTypes.VARIABLE,
        "field_definition" to BasicJavaScriptStubElementTypes.FIELD_STATEMENT,
        "class_declaration" to BasicJavaScriptStubElementTypes.CLASS,
        "function_declaration" to JSStubElementTypes.FUNCTION_DECLARATION,
        "generator_function_declaration" to JSStubElementTypes.FUNCTION_DECLARATION,
        "method_definition" to JSStubElementTypes.FUNCTION_DECLARATION,
        "pair" to JSStubElementTypes.PROPERTY,
        "identifier" to JSTokenTypes.IDENTIFIER,
        "property_identifier" to JSTokenTypes.IDENTIFIER,
        "private_property_identifier" to JSTokenTypes.IDENTIFIER,
    )

    override fun comment(text: String): IElementType = when {
        text.startsWith("//") -> JSTokenTypes.END_OF_LINE_COMMENT
        text.startsWith("/**") && text != "/**/" -> JSTokenTypes.DOC_COMMENT
        else -> JSTokenTypes.C_STYLE_COMMENT
    }

    /** The declaration that [node] only prefixes (`export`), merged into [node]. */
    protected open fun merged(node: TreeSitterNode): TreeSitterNode? =
        if (node.kind == "export_statement") node.child("declaration") else null

    override fun shape(node: TreeSitterNode) {
        while (true) {
            val declaration = merged(node) ?: break
            node.type = declaration.type
            node.kind = declaration.kind
            node.splice(declaration)
        }
        when (node.kind) {
            "object" -> node.ofKind("method_definition").forEach { it.type = JSStubElementTypes.PROPERTY }
            "field_definition" -> node.child("property")?.let { node.wrap(it, BasicJavaScriptStubElementTypes.FIELD) }
        }
    }

    companion object {
        val expressions = (
            "array arrow_function assignment_expression augmented_assignment_expression await_expression binary_expression " +
                "call_expression class false function_expression generator_function jsx_element jsx_self_closing_element " +
                "member_expression new_expression null number object parenthesized_expression regex sequence_expression " +
                "string subscript_expression super template_string ternary_expression this true unary_expression undefined " +
                "update_expression yield_expression"
            ).split(' ').associateWith(::IElementType)
    }
}
