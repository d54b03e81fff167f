// Stand-in for IntelliJ's basic Java element types and sets; statements and expressions are the own types of their
// tree-sitter-java kinds.
package fleet.com.intellij.psi.impl.source

import fleet.com.intellij.lang.java.parser.JavaGrammar
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

object BasicJavaElementType {
    val BASIC_CODE_BLOCK = IElementType("CODE_BLOCK")
}

object BasicJavaDocElementType {
    val DOC_COMMENT = IElementType("DOC_COMMENT")
}

object BasicElementTypes {
    /**
     * Only static initializers count as members here; an instance initializer is a bare CODE_BLOCK
     * outside this set, while IntelliJ makes both a CLASS_INITIALIZER member.
     */
    val BASIC_MEMBER_BIT_SET = TokenSet.create(
        JavaElementType.CLASS, JavaElementType.METHOD, JavaElementType.FIELD,
        JavaGrammar.own("enum_constant"), JavaGrammar.own("static_initializer"),
    )

    val BASIC_BLOCK_STATEMENT = IElementType("BLOCK_STATEMENT")

    val BASIC_JAVA_STATEMENT_BIT_SET = TokenSet.create(
        *listOf(
            "expression_statement", "local_variable_declaration", "if_statement", "for_statement", "enhanced_for_statement",
            "while_statement", "do_statement", "try_statement", "try_with_resources_statement", "return_statement",
            "break_statement", "continue_statement", "throw_statement", "yield_statement", "assert_statement",
            "labeled_statement", "synchronized_statement", "explicit_constructor_invocation",
        ).map(JavaGrammar::own).toTypedArray(),
    )

    val BASIC_EXPRESSION_BIT_SET = TokenSet.create(
        JavaElementType.REFERENCE_EXPRESSION,
        *listOf(
            "assignment_expression", "binary_expression", "unary_expression", "update_expression", "ternary_expression",
            "instanceof_expression", "cast_expression", "lambda_expression", "switch_expression", "parenthesized_expression",
            "method_invocation", "object_creation_expression", "array_creation_expression", "array_access",
            "method_reference", "class_literal", "this", "decimal_integer_literal", "hex_integer_literal",
            "octal_integer_literal", "binary_integer_literal", "decimal_floating_point_literal",
            "hex_floating_point_literal", "true", "false", "character_literal", "string_literal", "null_literal",
        ).map(JavaGrammar::own).toTypedArray(),
    )
}
