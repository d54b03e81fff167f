/*
 * Lists the named functions, objects and classes of a Kotlin file, each labelled with its
 * SymbolType name; the constructor's symbol set narrows which kinds are matched.
 */
package ai.grazie.code.features.kotlin.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

class KotlinSymbolCollector<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    symbols: Set<SymbolType> = SymbolType.entries.toSet(),
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {

    override val language: Language = Language.kotlin
    override val identifierType: IElementType = KtTokens.IDENTIFIER
    /**
     * Package directives, import lists and code blocks are skipped, so declarations local to a
     * function body are not listed.
     */
    override val ignoredTypes = TokenSet.create(
        KtNodeTypes.PACKAGE_DIRECTIVE,
        KtNodeTypes.IMPORT_LIST,
        KtNodeTypes.BLOCK
    )

    /**
     * Only the chosen kinds are matched: the default takes all three, and an empty set matches
     * nothing.
     */
    override val matchedTypes = TokenSet.create(*symbols.map { it.nodeType }.toTypedArray())

    enum class SymbolType(val nodeType: IElementType) {
        FUNCTION(KtNodeTypes.FUN),
        OBJECT(KtNodeTypes.OBJECT_DECLARATION),
        CLASS(KtNodeTypes.CLASS)
    }

    /**
     * Maps a node type back to its entry name, e.g. FUN to "FUNCTION"; any other type gives null.
     */
    override fun nodeTypeToStr(nodeType: IElementType): String? =
        SymbolType.entries.firstOrNull { it.nodeType == nodeType }?.name
}
