/*
 * Modes a chat message can be sent in: chat, edit or agent.
 */
package ai.grazie.code.lsp.server.features

public enum class ChatMode {
  Chat,
  Edit,
  Agent
}
