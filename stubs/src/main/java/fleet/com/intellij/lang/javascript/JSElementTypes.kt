// Stand-in for IntelliJ's JavaScript element and token types (nodes of the tree-sitter-javascript and -typescript trees).
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.javascript.JsGrammar
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.IFileElementType
import fleet.com.intellij.psi.tree.TokenSet

/**
 * Each type here has only a debug name and no language, unlike IntelliJ's element types, which are
 * built with their language.
 */
object JSElementTypes {
    val FILE = IFileElementType("js.FILE")
    val LABELED_STATEMENT = IElementType("LABELED_STATEMENT")
    val EXPRESSION_STATEMENT = IElementType("EXPRESSION_STATEMENT")
    val DEBUGGER_STATEMENT = IElementType("DEBUGGER_STATEMENT")
    val EMPTY_STATEMENT = IElementType("EMPTY_STATEMENT")
    val IF_STATEMENT = IElementType("IF_STATEMENT")
    val CONTINUE_STATEMENT = IElementType("CONTINUE_STATEMENT")
    val BREAK_STATEMENT = IElementType("BREAK_STATEMENT")
    val WITH_STATEMENT = IElementType("WITH_STATEMENT")
    val THROW_STATEMENT = IElementType("THROW_STATEMENT")
    val TRY_STATEMENT = IElementType("TRY_STATEMENT")
    val CATCH_BLOCK = IElementType("CATCH_BLOCK")
    val CASE_CLAUSE = IElementType("CASE_CLAUSE")
    val SWITCH_STATEMENT = IElementType("SWITCH_STATEMENT")
    val FOR_STATEMENT = IElementType("FOR_STATEMENT")
    val FOR_IN_STATEMENT = IElementType("FOR_IN_STATEMENT")
    val WHILE_STATEMENT = IElementType("WHILE_STATEMENT")
    val DOWHILE_STATEMENT = IElementType("DOWHILE_STATEMENT")

    val EXPRESSIONS = TokenSet.create(*JsGrammar.expressions.values.toTypedArray())
}

object BasicJavaScriptStubElementTypes {
    val RETURN_STATEMENT = IElementType("RETURN_STATEMENT")
    val IMPORT_STATEMENT = IElementType("IMPORT_STATEMENT")
    val VAR_STATEMENT = IElementType("VAR_STATEMENT")
    val FIELD_STATEMENT = IElementType("FIELD_STATEMENT")
    val FIELD = IElementType("FIELD")
    val CLASS = IElementType("CLASS")
}

object JSStubElementTypes {
    val VAR_STATEMENT = BasicJavaScriptStubElementTypes.VAR_STATEMENT
    val VARIABLE = IElementType("VARIABLE")
    val FUNCTION_DECLARATION = IElementType("FUNCTION_DECLARATION")
    val PROPERTY = IElementType("PROPERTY")
    val TYPESCRIPT_CLASS = IElementType("TYPESCRIPT_CLASS")
    val TYPESCRIPT_ENUM = IElementType("TYPESCRIPT_ENUM")
    val TYPESCRIPT_INTERFACE = IElementType("TYPESCRIPT_INTERFACE")
    val TYPESCRIPT_TYPE_ALIAS = IElementType("TYPESCRIPT_TYPE_ALIAS")
    val TYPESCRIPT_MODULE = IElementType("TYPESCRIPT_MODULE")
    val TYPESCRIPT_FUNCTION = IElementType("TYPESCRIPT_FUNCTION")
    val FUNCTION_SIGNATURE = IElementType("FUNCTION_SIGNATURE")
    val CALL_SIGNATURE = IElementType("CALL_SIGNATURE")
    val TYPE_AS_EXPRESSION = IElementType("TYPE_AS_EXPRESSION")
    val TYPESCRIPT_NEW_EXPRESSION = IElementType("TYPESCRIPT_NEW_EXPRESSION")
    val TYPESCRIPT_CLASS_EXPRESSION = IElementType("TYPESCRIPT_CLASS_EXPRESSION")
    val TYPESCRIPT_FUNCTION_EXPRESSION = IElementType("TYPESCRIPT_FUNCTION_EXPRESSION")
}

object JSTokenTypes {
    val IDENTIFIER = IElementType("IDENTIFIER")
    val DOC_COMMENT = IElementType("DOC_COMMENT")
    val END_OF_LINE_COMMENT = IElementType("END_OF_LINE_COMMENT")
    val C_STYLE_COMMENT = IElementType("C_STYLE_COMMENT")
}
