package ai.grazie.code.lsp.server.services

internal object LLMFunctionsGetCodeFromClientGetCurrentCodeResultClosure1x2 : () -> String {
    override fun invoke(): String = "Current code retrieving result is null"
}
