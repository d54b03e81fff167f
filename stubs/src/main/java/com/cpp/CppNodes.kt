// Stand-in for CLion's C/C++ node and token types in Fleet (nodes of the tree-sitter-cpp trees).
package com.cpp

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

object CppNodes {
    val FUNCTION_DECLARATION = IElementType("FUNCTION_DECLARATION")
    val METHOD_DECLARATION = IElementType("METHOD_DECLARATION")
    val CONSTRUCTOR_DECLARATION = IElementType("CONSTRUCTOR_DECLARATION")
    val DESTRUCTOR_DECLARATION = IElementType("DESTRUCTOR_DECLARATION")
    val STATIC_METHOD_DECLARATION = IElementType("STATIC_METHOD_DECLARATION")
    val OPERATOR_DECLARATION = IElementType("OPERATOR_DECLARATION")
    val CLASS_DECLARATION = IElementType("CLASS_DECLARATION")
    val STRUCT_DECLARATION = IElementType("STRUCT_DECLARATION")
    val STATIC_FIELD_DECLARATION = IElementType("STATIC_FIELD_DECLARATION")
    val TYPEDEF_DECLARATION = IElementType("TYPEDEF_DECLARATION")
    val TEMPLATE_DECLARATION = IElementType("TEMPLATE_DECLARATION")
    val LAMBDA_EXPRESSION = IElementType("LAMBDA_EXPRESSION")
    val LINE_STATEMENT = IElementType("LINE_STATEMENT")
    val IF_STATEMENT = IElementType("IF_STATEMENT")
    val KOPS_LIKE_STATEMENT = IElementType("KOPS_LIKE_STATEMENT")
    val IDENTIFIER = IElementType("IDENTIFIER")
    val COMMENT = IElementType("COMMENT")
}

object CppAdaptedTokenTypeProvider {
    val comments = TokenSet.create(CppNodes.COMMENT)
}
