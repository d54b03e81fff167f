// Stand-in for IntelliJ's Java element types (nodes of the tree-sitter-java trees).
package fleet.com.intellij.psi.java.impl.source.tree

import fleet.com.intellij.psi.impl.source.BasicJavaDocElementType
import fleet.com.intellij.psi.impl.source.BasicJavaElementType
import fleet.com.intellij.psi.tree.IElementType

object JavaElementType {
    val CLASS = IElementType("CLASS")
    val METHOD = IElementType("METHOD")
    val FIELD = IElementType("FIELD")
    val BASIC_LOCAL_VARIABLE = IElementType("LOCAL_VARIABLE")
    val BASIC_PARAMETER = IElementType("PARAMETER")
    val BASIC_CODE_BLOCK = BasicJavaElementType.BASIC_CODE_BLOCK
    val BASIC_PACKAGE_STATEMENT = IElementType("PACKAGE_STATEMENT")
    val BASIC_IMPORT_LIST = IElementType("IMPORT_LIST")
    val IMPORT_STATEMENT = IElementType("IMPORT_STATEMENT")
    val IMPORT_STATIC_STATEMENT = IElementType("IMPORT_STATIC_STATEMENT")
    val IMPORT_MODULE_STATEMENT = IElementType("IMPORT_MODULE_STATEMENT")
    val BASIC_MODULE_REFERENCE = IElementType("MODULE_REFERENCE")
    val BASIC_JAVA_CODE_REFERENCE = IElementType("JAVA_CODE_REFERENCE")
    /**
     * JavaGrammar never gives a static import's name this type, where IntelliJ uses it for that
     * reference.
     */
    val BASIC_IMPORT_STATIC_REFERENCE = IElementType("IMPORT_STATIC_REFERENCE")
    val REFERENCE_EXPRESSION = IElementType("REFERENCE_EXPRESSION")
    val BASIC_MODIFIER_LIST = IElementType("MODIFIER_LIST")
}

object JavaDocElementType {
    val DOC_COMMENT = BasicJavaDocElementType.DOC_COMMENT
}
