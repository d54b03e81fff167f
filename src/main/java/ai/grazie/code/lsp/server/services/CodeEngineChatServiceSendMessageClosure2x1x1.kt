package ai.grazie.code.lsp.server.services

internal object CodeEngineChatServiceSendMessageClosure2x1x1 : () -> String {
  override fun invoke(): String = "Generating Chat Title"
}
