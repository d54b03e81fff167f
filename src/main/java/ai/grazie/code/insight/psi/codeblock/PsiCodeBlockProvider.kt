/*
 * Parses a file's text and walks its syntax tree to produce code blocks. Subclasses supply the
 * parser, the token sets that exclude and select nodes, and the per-node extraction. The protected
 * helpers turn child nodes into code elements, each made of joined text plus a start offset.
 */
package ai.grazie.code.insight.psi.codeblock

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockProvider
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getStartOffsetAsInt

import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

import kotlin.collections.asSequence
import kotlin.sequences.Sequence
import kotlin.sequences.emptySequence
import kotlin.sequences.filter
import kotlin.sequences.firstOrNull
import kotlin.sequences.joinToString
import kotlin.sequences.mapNotNull
import kotlin.sequences.sequenceOf

abstract class PsiCodeBlockProvider<Path>(
  private val documentProvider: DocumentProvider<Path, *>
) : CodeBlockProvider<Path> {
  abstract val parser: FleetPsiParser
  abstract val ignoredTypes: TokenSet
  abstract val matchedTypes: TokenSet

  override suspend fun collectCodeBlockSequence(file: Path, typeOptions: BlockTypeOptions): Sequence<CodeBlock> {
    // When the provider has no text for the path, the result is an empty sequence rather than an
    // error.
    val documentText = Documents.charsByPath(documentProvider, file) ?: return emptySequence()

    // Nodes of ignored types are excluded by the descendants predicate. Only matched nodes reach
    // extractCodeBlock, its null results are dropped, and last, blocks whose type the options do
    // not support are removed.
    return parse2(parser, documentText).descendants {
      !it.elementTypeIn(ignoredTypes)
    }.filter {
      it.elementTypeIn(matchedTypes)
    }.mapNotNull {
      extractCodeBlock(it)
    }.filter {
      typeOptions.supportedTypes.contains(it.blockType)
    }
  }

  abstract fun extractCodeBlock(node: SyntaxNode): CodeBlock?

  protected fun SyntaxNode.firstChildToCodeElement(type: IElementType): CodeElement? = findFirstChild(type)?.let { sequenceOf(it).toCodeElement() }

  /**
   * Children passing the filter keep their tree order, so the joined text follows the source.
   */
  protected fun SyntaxNode.childrenToCodeElement(filter: (SyntaxNode) -> Boolean): CodeElement? = children().filter(filter).toCodeElement()

  // Joins the text of all nodes; the offset is taken from the first non-blank node.
  protected fun Sequence<SyntaxNode>.toCodeElement(): CodeElement? {
    // An empty or all-blank sequence yields null. For nodes " " and "foo", the text is " foo" and
    // the offset is that of "foo".
    val firstSyntaxNode = firstOrNull { it.text.isNotBlank() } ?: return null
    return CodeElement(
      joinToString("") { it.text },
      firstSyntaxNode.getStartOffsetAsInt()
    )
  }

  protected fun Iterable<SyntaxNode>.toCodeElement(): CodeElement? = asSequence().toCodeElement()

  protected fun SyntaxNode.getIdentifier(identifier: IElementType) = firstChildToCodeElement(identifier)
}
