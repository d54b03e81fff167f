package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.psi.findLeaf
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.startOffsetAsInt
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Resolves the identifier at an offset to its definitions in the same file: the nearest enclosing scope that defines
 * the name wins. A scope's definitions are the [matchNodeTypes] nodes under it, nested scopes not entered.
 */
abstract class CommonLocalResolveProvider<Path, Document>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) {
    abstract val language: Language
    abstract val identifierType: IElementType
    /**
     * Node types that open a scope. The resolve walk tries each enclosing one, innermost first.
     */
    abstract val scopeDefinitionElementTypes: TokenSet
    /**
     * Definition node types. The first `identifierType` child of such a node is the defined name.
     */
    abstract val matchNodeTypes: TokenSet

    /**
     * Passed to `scopeFilter` so that overrides can look at the identifier being resolved.
     */
    class NodeFilterContext(val identifierUnderCaret: SyntaxNode)

    /** Whether the walk over [currentScope] goes into the children of [node]. */
    open fun scopeFilter(node: SyntaxNode, currentScope: SyntaxNode, context: NodeFilterContext): Boolean =
        node === currentScope || node.type !in scopeDefinitionElementTypes

    /** The identifier at [offset], or just before it when the caret follows a name. */
    suspend fun identifierAt(text: CharSequence, offset: Int): SyntaxNode? {
        // Text that does not parse resolves to nothing.
        val root = syntaxNodeProvider.parse(text, language) ?: return null
        // Trying `offset - 1` after `offset` covers a caret just past a name. For example, "foo|"
        // at offset 3 still finds foo.
        return listOf(offset, offset - 1).firstNotNullOfOrNull { root.findLeaf(it)?.takeIf { leaf -> leaf.type == identifierType } }
    }

    suspend fun resolve(path: Path, offset: Int): Flow<SourcePosition<Path>> {
        // A file of another language resolves to nothing.
        if (languageProvider.language(path) != language) return emptyFlow()
        val identifier = identifierAt(documentProvider.charsByPath(path) ?: return emptyFlow(), offset) ?: return emptyFlow()
        val name = identifier.text.toString()
        val context = NodeFilterContext(identifier)
        // Ancestors go upward, so an inner scope that defines the name shadows the outer ones.
        for (scope in identifier.ancestors().filter { it.type in scopeDefinitionElementTypes }) {
            // A node is visited only when `scopeFilter` accepts its parent. The scope itself is
            // exempt, and every node below it has a parent.
            val definitions = scope.descendants { it === scope || scopeFilter(it.parent()!!, scope, context) }
                .filter { it.type in matchNodeTypes }
                .mapNotNull { it.findFirstChild(identifierType) }
                .filter { it.text.toString() == name }
                .toList()
            // Returns all same-named definitions of the first scope that has any, in tree order.
            // Outer scopes are not searched then.
            if (definitions.isNotEmpty()) return definitions.map { SourcePosition(path, it.startOffsetAsInt) }.asFlow()
        }
        // No enclosing scope defines the name.
        return emptyFlow()
    }
}
