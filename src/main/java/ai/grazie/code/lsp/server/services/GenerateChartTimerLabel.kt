package ai.grazie.code.lsp.server.services

// Timer label for chart generation
internal object GenerateChartTimerLabel : () -> String {
    /**
     * Label used by logger.withTimer when timing chart generation.
     */
    override fun invoke(): String = "Data Generate Chart"
}
