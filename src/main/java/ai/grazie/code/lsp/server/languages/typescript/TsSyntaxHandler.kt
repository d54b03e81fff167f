/*
 * Adds TypeScript element types to the shared JavaScript syntax handling, so TypeScript
 * declarations, statements and expressions are recognised alongside the inherited JavaScript ones.
 * Each of the three type sets joins the parent's set with TypeScript-specific types once, when the
 * instance is built. Identifier lookup asks the parent first and tries TypeScript field and
 * variable shapes only when the parent returns null. Parsing itself is left to concrete
 * subclasses.
 */
package ai.grazie.code.lsp.server.languages.typescript

import ai.grazie.code.lsp.server.languages.javascript.JsSyntaxHandlerBase

import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.typescript.TypeScriptElementTypes
import fleet.com.intellij.lang.typescript.TypeScriptStubElementTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

abstract class TsSyntaxHandler : JsSyntaxHandlerBase() {
    /**
     * Joined with the parent's set, so a JavaScript declaration type stays a declaration here too;
     * enum fields and signatures from interfaces or type literals count as declarations as well.
     */
    override val declarationTypes: TokenSet =
        TokenSet.orSet(super.declarationTypes, TokenSet.create(
            JSStubElementTypes.TYPESCRIPT_ENUM,
            JSStubElementTypes.TYPESCRIPT_CLASS,
            JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS,
            JSStubElementTypes.TYPESCRIPT_INTERFACE,
            JSStubElementTypes.TYPESCRIPT_MODULE,
            JSStubElementTypes.TYPESCRIPT_FUNCTION,
            TypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD,
            TypeScriptStubElementTypes.PROPERTY_SIGNATURE,
            TypeScriptStubElementTypes.INDEX_SIGNATURE,
            JSStubElementTypes.FUNCTION_SIGNATURE,
            JSStubElementTypes.CALL_SIGNATURE
        ))

    /**
     * Covers both the ordinary import element type and the separate TypeScript import element
     * type, plus enum field statements.
     */
    override val statementTypes: TokenSet =
        TokenSet.orSet(super.statementTypes, TokenSet.create(
            TypeScriptElementTypes.IMPORT_STATEMENT,
            TypeScriptElementTypes.ENUM_FIELD_STATEMENT,
            TypeScriptElementTypes.TYPESCRIPT_IMPORT_STATEMENT,
        ))

    /**
     * Adds TypeScript-specific forms such as `as` casts and TypeScript class and function
     * expressions to the inherited expression types.
     */
    override val expressionTypes: TokenSet =
        TokenSet.orSet(super.expressionTypes, TokenSet.create(
            JSStubElementTypes.TYPE_AS_EXPRESSION,
            JSStubElementTypes.TYPESCRIPT_NEW_EXPRESSION,
            JSStubElementTypes.TYPESCRIPT_CLASS_EXPRESSION,
            JSStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION,
        ))

    /**
     * Falls back only on a null from the parent; for any other node type the result stays null.
     */
    override fun findIdentifier(node: SyntaxNode): SyntaxNode? =
        super.findIdentifier(node) ?: when (node.type) {
            // A class field statement nests the name one level down: the identifier token is taken
            // from the TypeScript field child, and if either step finds nothing the result is
            // null.
            BasicJavaScriptStubElementTypes.FIELD_STATEMENT -> {
                node.findFirstChild(TypeScriptStubElementTypes.TYPESCRIPT_FIELD)?.findFirstChild(JSTokenTypes.IDENTIFIER)
            }
            // Same two-step lookup for variable statements, going through the TypeScript variable
            // child; with several declared variables only the first child's identifier is found.
            JSStubElementTypes.VAR_STATEMENT -> {
                node.findFirstChild(TypeScriptStubElementTypes.TYPESCRIPT_VARIABLE)?.findFirstChild(JSTokenTypes.IDENTIFIER)
            }
            else -> null
        }
}
