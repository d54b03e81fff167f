/*
 * Collects Java class, method and field declarations, building on a shared symbol collector. The
 * constructor's symbol set fixes which node types count as matches. Private declarations are
 * filtered out, and package, import and code-block nodes are ignored. The enum links each symbol
 * kind to its node type and its string name, and bindTo derives a collector for a different set of
 * kinds.
 */
package ai.grazie.code.features.java.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

class JavaSymbolCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
    symbols: Set<SymbolType> = SymbolType.values().toSet(),
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {

    override val language: Language = Language.java
    override val identifierType: IElementType = JavaTokenType.IDENTIFIER
    /**
     * Code blocks are in this set, so locals and anything else inside a method body are ignored.
     */
    override val ignoredTypes = TokenSet.create(
        JavaElementType.BASIC_PACKAGE_STATEMENT,
        JavaElementType.BASIC_IMPORT_LIST,
        JavaElementType.BASIC_CODE_BLOCK
    )

    /**
     * The default symbol set gives CLASS, METHOD and FIELD. Passing setOf(SymbolType.METHOD)
     * leaves only the METHOD node type.
     */
    override val matchedTypes = TokenSet.create(*symbols.map { it.nodeType }.toTypedArray())

    enum class SymbolType(val nodeType: IElementType) {
        CLASS(JavaElementType.CLASS),
        METHOD(JavaElementType.METHOD),
        FIELD(JavaElementType.FIELD)
    }

    // Private declarations are skipped
    override fun nodeFilter(node: SyntaxNode): Boolean {
        // A node with no modifier list makes let return null, so it is kept. Even with a modifier
        // list, it is dropped only if the list holds the private keyword.
        return super.nodeFilter(node) &&
                node.findFirstChild(JavaElementType.BASIC_MODIFIER_LIST)?.let {
                    it.findFirstChild(JavaTokenType.PRIVATE_KEYWORD)
                } == null
    }

    /**
     * Node types outside the enum, such as BASIC_LOCAL_VARIABLE, map to null.
     */
    override fun nodeTypeToStr(nodeType: IElementType): String? =
        SymbolType.values().firstOrNull { it.nodeType == nodeType }?.name

    /**
     * The match is exact and case-sensitive: "METHOD" resolves, but "method" returns null.
     */
    fun typeStrToSymbolType(type: String): SymbolType? =
        SymbolType.values().firstOrNull { it.name == type }

    /**
     * This builds a new collector that shares the same providers, and leaves this instance's
     * matched types unchanged.
     */
    fun bindTo(typesToCollect: Set<SymbolType>): JavaSymbolCollector<Path> =
        JavaSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider, typesToCollect)
}
