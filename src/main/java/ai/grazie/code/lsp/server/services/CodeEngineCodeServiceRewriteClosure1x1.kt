package ai.grazie.code.lsp.server.services

internal object CodeEngineCodeServiceRewriteClosure1x1 : () -> String {
    override fun invoke(): String = "Code Rewrite"
}
