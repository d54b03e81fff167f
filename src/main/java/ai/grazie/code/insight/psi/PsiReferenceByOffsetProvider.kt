package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ReferenceByRequestProvider
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.childrenBackward
import fleet.com.jetbrains.lang.syntax.findFirstChild

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow

/**
 * Supplies the reference nodes visible at a character offset. It only applies to documents whose
 * language equals [language].
 */
abstract class PsiReferenceByOffsetProvider<Path>(
  private val languageProvider: LanguageProvider<Path>,
  internal val documentProvider: DocumentProvider<Path, *>,
  internal val language: Language,
  internal val referenceTypes: TokenSet,
  private val identifierTypes: TokenSet,
  internal val syntaxNodeProvider: SyntaxNodeProvider<Path>,
  private val codeBlockProvider: PsiCodeBlockProvider<Path>,
) : ReferenceByRequestProvider<Path, Int, SyntaxNode> {
  override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

  /**
   * The flow is cold: each collection reads and parses the document again through
   * ReferencesByOffsetEmitter.
   */
  override suspend fun collectReferences(path: Path, request: Int): Flow<SyntaxNode> =
    flow(ReferencesByOffsetEmitter(this, path, request))

  override suspend fun text(path: Path, reference: SyntaxNode): String = reference.textAsStr

  /**
   * Traverse a tree starting with the receiver node as a root in a right-to-left, bottom-to-top manner.
   * This means that we traverse node's children subtrees bottom-up, visiting the right-most child subtree first,
   * then the second-rightmost child subtree, etc., and the node itself last.
   *
   * Children, which are right of [startOffsetLimit], are filtered out, as they have not appeared yet.
   *
   * [filtering] allows to filter some nodes and their subtrees from the traversal, but filtering is going to be applied
   * from the root (i.e. the receiver node) to the leaves.
   */
  internal fun SyntaxNode.bottomToTopRightToLeftSubtree(
    startOffsetLimit: Int,
    filtering: (SyntaxNode) -> Boolean
  ): Flow<SyntaxNode> = flow {
    // A node the filter rejects prunes its whole subtree, so neither it nor any descendant is
    // emitted.
    if (!filtering(this@bottomToTopRightToLeftSubtree)) return@flow
    // Children come right to left, so dropWhile skips only the leading run that starts after the
    // limit. Example: children starting at 0, 10 and 20 with limit 12 drop 20 and keep 10 and 0. A
    // start equal to the limit is kept.
    emitAll(this@bottomToTopRightToLeftSubtree.childrenBackward().asFlow()
      .dropWhile { it.startOffsetAsInt > startOffsetLimit }
      .flatMapConcat { it.bottomToTopRightToLeftSubtree(startOffsetLimit, filtering) }
    )
    // Emitted after its children, which makes the traversal post-order.
    emit(this@bottomToTopRightToLeftSubtree)
  }

  /**
   * [node] is either in the same scope as [offset], or in some of the "outer" scopes to the [offset].
   */
  internal fun sameOrOuterScope(offset: Int, node: SyntaxNode): Boolean {
    // The end offset is exclusive. Nodes that are not code blocks never prune, whatever their
    // range.
    return (node.startOffsetAsInt <= offset && offset < node.endOffsetAsInt) ||
           codeBlockProvider.extractCodeBlock(node) == null
  }

  internal fun findIdentifierNode(node: SyntaxNode): SyntaxNode? {
    // A direct child identifier wins over any deeper one.
    node.findFirstChild { elementTypeIn(it, identifierTypes) }?.let { return it }
    var foundNode: SyntaxNode? = null
    // Falls back to the first matching descendant in visit order. Later matches are ignored, but
    // the visit still runs to the end.
    node.visitDescendants { descendant ->
      if (foundNode == null && elementTypeIn(descendant, identifierTypes)) foundNode = descendant
    }
    return foundNode
  }
}
