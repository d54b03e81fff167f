// Stand-in for Rider's C# token types and node classes (the tree-sitter-c-sharp trees): a node's role is its type's class.
package fleet.com.jetbrains.csharp.parser

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

open class CsTypeDeclarationNode(name: String) : IElementType(name)

open class CsMemberDeclarationNode(name: String) : IElementType(name)

open class CsStatementNode(name: String) : IElementType(name)

open class CsExpressionNode(name: String) : IElementType(name)

open class CsIdRoleNode(name: String) : IElementType(name)

open class CsAttributeDeclarationNode(name: String) : IElementType(name)

object CSharpTokenType {
    val LBRACE = IElementType("LBRACE")
    val RBRACE = IElementType("RBRACE")
    val LPARENTH = IElementType("LPARENTH")
    val RPARENTH = IElementType("RPARENTH")
    val LBRACKET = IElementType("LBRACKET")
    val RBRACKET = IElementType("RBRACKET")
    val END_OF_LINE_COMMENT = IElementType("END_OF_LINE_COMMENT")
    val C_STYLE_COMMENT = IElementType("C_STYLE_COMMENT")

    val COMMENTS = TokenSet.create(END_OF_LINE_COMMENT, C_STYLE_COMMENT)
}
