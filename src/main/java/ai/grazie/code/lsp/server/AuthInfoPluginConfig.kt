/*
 * Holds a mutable AuthInfoProvider, so it can be reassigned after construction.
 */
package ai.grazie.code.lsp.server

import ai.grazie.code.lsp.server.server.AuthInfoProvider

internal data class AuthInfoPluginConfig(
    var authInfoProvider: AuthInfoProvider,
)
