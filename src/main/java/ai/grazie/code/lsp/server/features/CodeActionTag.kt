package ai.grazie.code.lsp.server.features

/**
 * Code action tags, each identified to clients by its integer id.
 */
public enum class CodeActionTag(public val id: Int) {
  LLMGenerated(1),
}
