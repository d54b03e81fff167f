package ai.grazie.code.lsp.server.services

internal object LLMFunctionsGetCodeFromClientGetCurrentCodeResultClosure1x1 : () -> String {
    override fun invoke(): String = "Timeout while getting current code from client"
}
