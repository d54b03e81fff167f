package ai.grazie.code.lsp.server.features.completion

import fleet.com.intellij.psi.TokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants

/**
 * Base class that checks errors count. Supports any languages.
 * Used to compare multiple completion cases and determine the one with the fewest errors.
 */
abstract class BaseCheckErrorsCompletionCase(
  originalContent: CharSequence,
  tokenNode: SyntaxNode,
  offset: Long,
) : BaseCompletionCase<CheckErrorsCompletionQuality, CheckErrorsCompletionQualityComparer>(
  originalContent = originalContent,
  rootNode = tokenNode,
  offset = offset,
) {
  override fun createQualityComparer(): CheckErrorsCompletionQualityComparer {
    return CheckErrorsCompletionQualityComparer()
  }

  override fun calculateQuality(node: SyntaxNode): CheckErrorsCompletionQuality {
    return CheckErrorsCompletionQuality(errorsCount = node.errorsCount())
  }

  /**
   * Counts error and bad-character nodes anywhere in the subtree, not only leaves. A nested error
   * node counts separately from its parent.
   */
  private fun SyntaxNode.errorsCount(): Int {
    return descendants().count { it.type == TokenType.ERROR_ELEMENT || it.type == TokenType.BAD_CHARACTER }
  }
}
