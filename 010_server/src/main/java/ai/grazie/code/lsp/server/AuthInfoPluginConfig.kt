package ai.grazie.code.lsp.server

import ai.grazie.code.lsp.server.server.AuthInfoProvider

private data class AuthInfoPluginConfig(
    var authInfoProvider: AuthInfoProvider,
)
