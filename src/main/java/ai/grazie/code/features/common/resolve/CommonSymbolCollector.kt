/*
 * Turns a file into a flat list of named declarations. The text is parsed for the subclass's
 * language and ignored-type nodes are left out of the tree walk. Each matched node that passes
 * nodeFilter is reported under its first identifier child. Subclasses supply the language, the
 * token sets, the filter and the type label.
 */
package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.startOffsetAsInt
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

/** Lists the named declarations ([matchedTypes]) of a file, not looking under [ignoredTypes]. */
abstract class CommonSymbolCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) {
    abstract val language: Language
    abstract val identifierType: IElementType
    abstract val ignoredTypes: TokenSet
    abstract val matchedTypes: TokenSet

    /**
     * The label stored in Symbol.type; null when the subclass has no label for a node type.
     */
    abstract fun nodeTypeToStr(nodeType: IElementType): String?

    open fun nodeFilter(node: SyntaxNode): Boolean = true

    /** [offset] is the start of the symbol's name. */
    data class Symbol(val name: String, val type: String?, val offset: Int)

    suspend fun collectSymbols(path: Path): List<Symbol> {
        if (languageProvider.language(path) != language) return emptyList()
        /**
         * A file of another language, or one without text, gives an empty list without parsing.
         */
        return collectSymbols(documentProvider.charsByPath(path) ?: return emptyList())
    }

    suspend fun collectSymbols(text: CharSequence): List<Symbol> {
        // A parse that yields no tree gives an empty list.
        val root = syntaxNodeProvider.parse(text, language) ?: return emptyList()
        // Matched nodes with no identifier child, such as unnamed declarations, produce no symbol.
        return root.descendants { it.type !in ignoredTypes }
            .filter { it.type in matchedTypes && nodeFilter(it) }
            .mapNotNull { node ->
                node.findFirstChild(identifierType)?.let { Symbol(it.text.toString(), nodeTypeToStr(node.type), it.startOffsetAsInt) }
            }
            .toList()
    }
}
