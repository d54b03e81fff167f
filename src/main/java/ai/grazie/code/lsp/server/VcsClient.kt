/*
 * Builds an API gateway client on demand from the current auth info and server URL. get reads both
 * providers on every call, so each result reflects their values at that moment. A null result
 * means no usable credentials are available yet.
 */
package ai.grazie.code.lsp.server

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.code.lsp.server.server.AuthInfoProvider
import ai.grazie.code.lsp.server.server.GrazieServerProvider
import ai.grazie.model.auth.GrazieAgent
import ai.grazie.model.task.SuspendableTasksService

class VcsClient(
    private val grazieKtorHTTPClientWithHeaderPlugin: GrazieKtorHTTPClient,
    private val authInfoProvider: AuthInfoProvider,
    private val grazieServerProvider: GrazieServerProvider,
    private val tasksService: SuspendableTasksService? = null
) {
    fun get(): SuspendableAPIGatewayClient? {
        val authInfo = authInfoProvider.authInfo ?: return null
        // Either missing piece yields null rather than a client without credentials.
        val authData = authInfo.authData ?: return null
        val serverUrl = grazieServerProvider.serverUrl
        // The copy keeps every other auth field and adds a fixed fallback agent only when the auth
        // data carries none.
        return SuspendableAPIGatewayClient(
            serverUrl,
            SuspendableHTTPClient.WithV5(
                httpClient = grazieKtorHTTPClientWithHeaderPlugin,
                authData = authData.copy(
                    grazieAgent = authData.grazieAgent ?: GrazieAgent(
                        "grazie-code-lsp-vcs",
                        "dev"
                    )
                )
            ),
            authInfo.authType,
            tasksService = tasksService,
        )
    }
}
