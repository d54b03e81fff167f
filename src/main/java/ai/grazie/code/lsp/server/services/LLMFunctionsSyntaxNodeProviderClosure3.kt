package ai.grazie.code.lsp.server.services

import fleet.com.jetbrains.python.PythonPsiParser

internal object LLMFunctionsSyntaxNodeProviderClosure3 : () -> PythonPsiParser {
    override fun invoke(): PythonPsiParser = PythonPsiParser()
}
