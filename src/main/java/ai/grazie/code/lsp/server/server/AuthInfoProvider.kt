/*
 * Supplies current authentication info, change subscriptions and a way to invalidate it.
 */
package ai.grazie.code.lsp.server.server

interface AuthInfoProvider {
    val authInfo: AuthInfo?

    fun subscribe(onAuthInfoChanged: (AuthInfo) -> Unit)

    fun invalidate()
}
