package ai.grazie.code.lsp.server.services

// Timer label for chart generation
internal object CodeEngineDataServiceGenerateChartClosure1x1 : () -> String {
    override fun invoke(): String = "Data Generate Chart"
}
