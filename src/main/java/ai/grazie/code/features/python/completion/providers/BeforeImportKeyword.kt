package ai.grazie.code.features.python.completion.providers

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyTokenTypes

// Matches every node except the import keyword.
internal object BeforeImportKeyword : (SyntaxNode) -> Boolean {
    /**
     * Used with takeWhile to keep only the children that come before `import`.
     */
    override fun invoke(node: SyntaxNode): Boolean = node.type != PyTokenTypes.IMPORT_KEYWORD
}
