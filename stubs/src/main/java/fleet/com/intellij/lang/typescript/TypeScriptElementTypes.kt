// Stand-in for IntelliJ's TypeScript element types (nodes of the tree-sitter-typescript trees).
package fleet.com.intellij.lang.typescript

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.IFileElementType

/**
 * These are name-only types with no language, unlike IntelliJ's element types, which carry one.
 */
object TypeScriptElementTypes {
    val FILE = IFileElementType("ts.FILE")
    val TYPESCRIPT_ENUM_FIELD = IElementType("TYPESCRIPT_ENUM_FIELD")
    val IMPORT_STATEMENT = IElementType("IMPORT_STATEMENT")
    val TYPESCRIPT_IMPORT_STATEMENT = IElementType("TYPESCRIPT_IMPORT_STATEMENT")
    val ENUM_FIELD_STATEMENT = IElementType("ENUM_FIELD_STATEMENT")
}

object TypeScriptStubElementTypes {
    val PROPERTY_SIGNATURE = IElementType("PROPERTY_SIGNATURE")
    val INDEX_SIGNATURE = IElementType("INDEX_SIGNATURE")
    val TYPESCRIPT_FIELD = IElementType("TYPESCRIPT_FIELD")
    val TYPESCRIPT_VARIABLE = IElementType("TYPESCRIPT_VARIABLE")
}
