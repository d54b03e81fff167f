/*
 * Rates a completion's syntax tree as Ok or Disbalance by walking its leaves left to right,
 * matching opening token types against closing types on a stack, with subclasses supplying the
 * pairs.
 */
package ai.grazie.code.lsp.server.features.completion

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.firstLeaf
import fleet.com.jetbrains.lang.syntax.leafRight

import java.util.HashMap
import java.util.Stack

/**
 * Base class that rates a completion by whether the paired tokens of the resulting tree are balanced.
 */
abstract class BaseCheckBalanceCompletionCase(
  originalContent: CharSequence,
  tokenNode: SyntaxNode,
  offset: Long,
) : BaseCompletionCase<CheckBalanceCompletionCaseQuality, CheckBalanceCompletionCaseQualityComparer>(
  originalContent = originalContent,
  rootNode = tokenNode,
  offset = offset,
) {
  override fun createQualityComparer(): CheckBalanceCompletionCaseQualityComparer {
    return CheckBalanceCompletionCaseQualityComparer()
  }

  override fun calculateQuality(node: SyntaxNode): CheckBalanceCompletionCaseQuality {
    return if (node.isBalanced()) {
      CheckBalanceCompletionCaseQuality.Ok
    }
    else {
      CheckBalanceCompletionCaseQuality.Disbalance
    }
  }

  /**
   * Creates balance pairs: opening token type mapped to its closing token type.
   */
  abstract fun createBalancePairs(): Map<Any, Any>

  private fun SyntaxNode.isBalanced(): Boolean {
    val stack = Stack<Any>()
    val pairs = createBalancePairs()
    val pairsKeys: Set<Any> = pairs.keys
    // Closing types go into a map keyed by themselves, so any leaf type can be checked against the
    // closers directly.
    val pairsValues: HashMap<Any, Any> = HashMap(pairs.values.associateWith { it })
    var leaf: SyntaxNode? = this.firstLeaf()
    while (leaf != null) {
      if (pairsKeys.contains(leaf.type)) {
        // Pushes the expected closer, so for the pair LPAR to RPAR an LPAR leaf pushes RPAR.
        stack.push(pairs[leaf.type])
      }
      else if (pairsValues.containsKey(leaf.type)) {
        // A closer with nothing open, or one other than the most recent expected closer, fails at
        // once, as in LPAR followed by RBRACKET.
        if (stack.isEmpty() || stack.pop() != leaf.type) {
          return false
        }
      }
      leaf = leaf.leafRight()
    }
    // Unclosed openers make the tree unbalanced, while a tree with no paired tokens counts as
    // balanced.
    return stack.isEmpty()
  }
}
