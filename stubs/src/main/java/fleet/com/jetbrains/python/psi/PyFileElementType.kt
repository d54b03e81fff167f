// Stand-in for IntelliJ Python's file element type (the root of the tree-sitter-python trees).
package fleet.com.jetbrains.python.psi

import fleet.com.intellij.psi.tree.IFileElementType

class PyFileElementType private constructor() : IFileElementType("PY_FILE") {
    companion object {
        val INSTANCE = PyFileElementType()
    }
}
