// Stand-in for Fleet's TypeScript parser and its side of the syntax trees: the JavaScript trees' rules over
// tree-sitter-typescript, with the TypeScript declarations as IntelliJ's TypeScript element types.
package fleet.com.intellij.javascript

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.typescript.TypeScriptElementTypes
import fleet.com.intellij.lang.typescript.TypeScriptStubElementTypes
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterNode
import org.treesitter.TreeSitterTypescript

class TxPsiParser : FleetPsiParser {
    override fun parse(builder: PsiBuilder) = builder.parseWith(TypeScriptGrammar)
}

internal object TypeScriptGrammar : JsGrammar(::TreeSitterTypescript, TypeScriptElementTypes.FILE) {
    override val documented = TokenSet.orSet(
        super.documented,
        TokenSet.create(
            JSStubElementTypes.TYPESCRIPT_CLASS, JSStubElementTypes.TYPESCRIPT_ENUM, JSStubElementTypes.TYPESCRIPT_INTERFACE,
            JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS, JSStubElementTypes.TYPESCRIPT_MODULE, JSStubElementTypes.TYPESCRIPT_FUNCTION,
            TypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD, TypeScriptStubElementTypes.PROPERTY_SIGNATURE,
            TypeScriptStubElementTypes.INDEX_SIGNATURE, JSStubElementTypes.FUNCTION_SIGNATURE, JSStubElementTypes.CALL_SIGNATURE,
        ),
    )

    override val kinds = super.kinds + mapOf(
        "class_declaration" to JSStubElementTypes.TYPESCRIPT_CLASS,
        "abstract_class_declaration" to JSStubElementTypes.TYPESCRIPT_CLASS,
        "enum_declaration" to JSStubElementTypes.TYPESCRIPT_ENUM,
        "interface_declaration" to JSStubElementTypes.TYPESCRIPT_INTERFACE,
        "type_alias_declaration" to JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS,
        "module" to JSStubElementTypes.TYPESCRIPT_MODULE,
        "internal_module" to JSStubElementTypes.TYPESCRIPT_MODULE,
        "function_signature" to JSStubElementTypes.TYPESCRIPT_FUNCTION,
        "enum_assignment" to TypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD,
        "property_signature" to TypeScriptStubElementTypes.PROPERTY_SIGNATURE,
        "index_signature" to TypeScriptStubElementTypes.INDEX_SIGNATURE,
        "method_signature" to JSStubElementTypes.FUNCTION_SIGNATURE,
        "abstract_method_signature" to JSStubElementTypes.FUNCTION_SIGNATURE,
        "call_signature" to JSStubElementTypes.CALL_SIGNATURE,
        "construct_signature" to JSStubElementTypes.CALL_SIGNATURE,
        "import_statement" to TypeScriptElementTypes.IMPORT_STATEMENT,
        "import_alias" to TypeScriptElementTypes.TYPESCRIPT_IMPORT_STATEMENT,
        "public_field_definition" to BasicJavaScriptStubElementTypes.FIELD_STATEMENT,
        "type_identifier" to JSTokenTypes.IDENTIFIER,
        "as_expression" to JSStubElementTypes.TYPE_AS_EXPRESSION,
        "satisfies_expression" to JSStubElementTypes.TYPE_AS_EXPRESSION,
        "type_assertion" to JSStubElementTypes.TYPE_AS_EXPRESSION,
        "new_expression" to JSStubElementTypes.TYPESCRIPT_NEW_EXPRESSION,
        "class" to JSStubElementTypes.TYPESCRIPT_CLASS_EXPRESSION,
        "function_expression" to JSStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION,
        "arrow_function" to JSStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION,
    )

    override fun merged(node: TreeSitterNode): TreeSitterNode? = super.merged(node) ?: when (node.kind) {
        "ambient_declaration" -> node.children.firstOrNull { it.type in documented }
        "expression_statement" -> node.ofKind("internal_module").singleOrNull()
        else -> null
    }

    override fun shape(node: TreeSitterNode) {
        super.shape(node)
        when (node.kind) {
            "public_field_definition" -> node.child("name")?.let { node.wrap(it, BasicJavaScriptStubElementTypes.FIELD) }
            "enum_body" -> node.ofKind("property_identifier").forEach { node.wrap(it, TypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD) }
            "import_statement" ->
                if (node.ofKind("import_require_clause").isNotEmpty()) node.type = TypeScriptElementTypes.TYPESCRIPT_IMPORT_STATEMENT
        }
    }
}
