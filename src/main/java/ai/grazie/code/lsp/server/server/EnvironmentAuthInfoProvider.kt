/*
 * Builds user authentication info from the USER_STGN_JWT_TOKEN environment variable.
 */
package ai.grazie.code.lsp.server.server

import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.AuthType

object EnvironmentAuthInfoProvider : AuthInfoProvider {
    /**
     * Reads the variable on each access and yields null when it is unset.
     */
    override val authInfo: AuthInfo?
        get() = System.getenv("USER_STGN_JWT_TOKEN")?.let { AuthInfo(AuthData(it), AuthType.User) }

    /**
     * Both are no-ops, so subscribers are never called.
     */
    override fun subscribe(onAuthInfoChanged: (AuthInfo) -> Unit) = Unit

    override fun invalidate() = Unit
}
