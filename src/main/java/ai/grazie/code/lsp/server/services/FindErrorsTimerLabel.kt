package ai.grazie.code.lsp.server.services

/** Timer label for Code Find Errors. */
internal object FindErrorsTimerLabel : () -> String {
    /**
     * Label used by logger.withTimer when timing find-errors.
     */
    override fun invoke(): String = "Code Find Errors"
}
