package ai.grazie.code.lsp.server.services

/** Timer label for Code Find Errors. */
internal object CodeEngineCodeServiceFindErrorsClosure1x1 : () -> String {
    override fun invoke(): String = "Code Find Errors"
}
