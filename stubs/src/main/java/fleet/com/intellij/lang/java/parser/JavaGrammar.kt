// Stand-in for the Java side of Fleet's syntax trees: the tree-sitter-java kinds as IntelliJ's Java element types,
// with names as direct children of their declarations.
package fleet.com.intellij.lang.java.parser

import fleet.com.intellij.lang.java.JavaParserDefinition
import fleet.com.intellij.psi.impl.source.BasicElementTypes
import fleet.com.intellij.psi.impl.source.BasicJavaDocElementType
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterGrammar
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterNode
import org.treesitter.TreeSitterJava

/**
 * Maps tree-sitter-java kinds and tokens onto Java element types; unlike IntelliJ, imports stay
 * direct children of the file, with no IMPORT_LIST around them.
 */
internal object JavaGrammar : TreeSitterGrammar(::TreeSitterJava) {
    override val fileType = JavaParserDefinition.JAVA_FILE
    override val comments = setOf("line_comment", "block_comment")
    override val docComment = BasicJavaDocElementType.DOC_COMMENT
    override val documented: TokenSet get() = BasicElementTypes.BASIC_MEMBER_BIT_SET

    /**
     * Annotation methods get METHOD, not IntelliJ's ANNOTATION_METHOD.
     */
    override val kinds = mapOf(
        "class_declaration" to JavaElementType.CLASS,
        "interface_declaration" to JavaElementType.CLASS,
        "enum_declaration" to JavaElementType.CLASS,
        "record_declaration" to JavaElementType.CLASS,
        "annotation_type_declaration" to JavaElementType.CLASS,
        "method_declaration" to JavaElementType.METHOD,
        "constructor_declaration" to JavaElementType.METHOD,
        "compact_constructor_declaration" to JavaElementType.METHOD,
        "annotation_type_element_declaration" to JavaElementType.METHOD,
        "field_declaration" to JavaElementType.FIELD,
        "constant_declaration" to JavaElementType.FIELD,
        "formal_parameter" to JavaElementType.BASIC_PARAMETER,
        "catch_formal_parameter" to JavaElementType.BASIC_PARAMETER,
        "spread_parameter" to JavaElementType.BASIC_PARAMETER,
        "block" to JavaElementType.BASIC_CODE_BLOCK,
        "constructor_body" to JavaElementType.BASIC_CODE_BLOCK,
        "switch_block" to JavaElementType.BASIC_CODE_BLOCK,
        "package_declaration" to JavaElementType.BASIC_PACKAGE_STATEMENT,
        "import_declaration" to JavaElementType.IMPORT_STATEMENT,
        "modifiers" to JavaElementType.BASIC_MODIFIER_LIST,
        "scoped_type_identifier" to JavaElementType.BASIC_JAVA_CODE_REFERENCE,
        "generic_type" to JavaElementType.BASIC_JAVA_CODE_REFERENCE,
        "field_access" to JavaElementType.REFERENCE_EXPRESSION,
        "identifier" to JavaTokenType.IDENTIFIER,
        "type_identifier" to JavaTokenType.IDENTIFIER,
        "asterisk" to JavaTokenType.ASTERISK,
    )

    /**
     * Other keywords and punctuation, such as `public` or `}`, get own types named after their
     * text, where IntelliJ has a token type for each.
     */
    override val tokens = mapOf(
        "{" to JavaTokenType.LBRACE,
        ";" to JavaTokenType.SEMICOLON,
        "." to JavaTokenType.DOT,
        "private" to JavaTokenType.PRIVATE_KEYWORD,
    )

    override fun comment(text: String): IElementType = when {
        text.startsWith("//") -> JavaTokenType.END_OF_LINE_COMMENT
        text.startsWith("/**") && text != "/**/" -> BasicJavaDocElementType.DOC_COMMENT
        else -> JavaTokenType.C_STYLE_COMMENT
    }

    override fun whitespace(text: String): IElementType = JavaTokenType.WHITE_SPACE

    override fun shape(node: TreeSitterNode) {
        if (node.kind != "scoped_type_identifier" && node.kind != "generic_type") {
            node.ofKind("type_identifier").forEach { node.wrap(it, JavaElementType.BASIC_JAVA_CODE_REFERENCE) }
        }
        // `int a, b;` as a field stays one FIELD holding both names, where IntelliJ makes one
        // FIELD per variable.
        when (node.kind) {
            "field_declaration", "constant_declaration", "spread_parameter" -> node.ofKind("variable_declarator").forEach(node::splice)
            "local_variable_declaration" -> node.ofKind("variable_declarator").forEach { it.type = JavaElementType.BASIC_LOCAL_VARIABLE }
            "resource" -> if (node.child("name") != null) node.type = JavaElementType.BASIC_LOCAL_VARIABLE
            "lambda_expression" -> node.child("parameters")?.takeIf { it.kind == "identifier" }?.let { node.wrap(it, JavaElementType.BASIC_PARAMETER) }
            "inferred_parameters" -> node.ofKind("identifier").forEach { node.wrap(it, JavaElementType.BASIC_PARAMETER) }
            "import_declaration" -> if (node.ofKind("static").isNotEmpty()) node.type = JavaElementType.IMPORT_STATIC_STATEMENT
            "enhanced_for_statement" -> {
                val type = node.children.indexOf(node.child("type") ?: return)
                val first = if (node.children[type - 1].kind == "modifiers") type - 1 else type
                node.wrap(first, node.children.indexOf(node.child("name") ?: return), JavaElementType.BASIC_PARAMETER)
            }
        }
    }
}
