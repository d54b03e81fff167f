/*
 * Pairs optional authentication data with the authentication type it uses.
 */
package ai.grazie.code.lsp.server.server

import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.AuthType

data class AuthInfo(
    val authData: AuthData?,
    val authType: AuthType,
)
