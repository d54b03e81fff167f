/*
 * Configures the shared symbol collector for Python, choosing which declaration types to gather
 * from a set of SymbolType entries, by default all of them. Each entry pairs a name with a syntax
 * node type, and the two lookups convert between node types and those names. bindTo builds a new
 * collector over the same providers with another set of types.
 */
package ai.grazie.code.features.python.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes

class PythonSymbolCollector<Path>(
  private val languageProvider: LanguageProvider<Path>,
  private val documentProvider: DocumentProvider<Path, *>,
  private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
  symbols: Set<SymbolType> = SymbolType.entries.toSet(),
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {
  override val language: Language = Language.python
  override val identifierType: IElementType = PyTokenTypes.IDENTIFIER

  /**
   * Empty set, so no node type is skipped.
   */
  override val ignoredTypes: TokenSet = TokenSet.create()

  /**
   * Built from the chosen entries: the default gives both class and function declarations, and an
   * empty set gives an empty TokenSet, so nothing is matched.
   */
  override val matchedTypes: TokenSet = TokenSet.create(*symbols.map { it.nodeType }.toTypedArray())

  /**
   * Maps a node type to its entry name, e.g. a class declaration gives "CLASS"; any type without
   * an entry gives null.
   */
  override fun nodeTypeToStr(nodeType: IElementType): String? {
    return SymbolType.entries.find {
      it.nodeType == nodeType
    }?.name
  }

  /**
   * Reverse of nodeTypeToStr, matching the exact, case-sensitive name, so "CLASS" gives CLASS but
   * "class" gives null.
   */
  fun typeStrToSymbolType(type: String): SymbolType? {
    return SymbolType.entries.find {
      it.name == type
    }
  }

  /**
   * Returns a new collector and leaves this one unchanged; the providers are kept as fields so
   * they can be passed on here.
   */
  fun bindTo(typesToCollect: Set<SymbolType>): PythonSymbolCollector<Path> {
    return PythonSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider, typesToCollect)
  }

  enum class SymbolType(val nodeType: IElementType) {
    CLASS(PyElementTypes.CLASS_DECLARATION),
    FUNCTION(PyElementTypes.FUNCTION_DECLARATION),
  }
}
