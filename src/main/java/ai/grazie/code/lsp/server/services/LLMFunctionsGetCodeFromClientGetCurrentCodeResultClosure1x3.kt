package ai.grazie.code.lsp.server.services

internal object LLMFunctionsGetCodeFromClientGetCurrentCodeResultClosure1x3 : () -> String {
    override fun invoke(): String = "Error getting current code from client"
}
