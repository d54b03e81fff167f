/*
 * Wires one Ktor HTTP client into five gateway client factories, so every factory shares its
 * connections, plugins and timeouts. The same auth info provider, server provider and optional
 * tasks service go to every factory. Property initializers run top to bottom, so the HTTP client
 * must stay declared above the factories that receive it.
 */
package ai.grazie.code.lsp.server

import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.code.lsp.server.server.AuthInfoProvider
import ai.grazie.code.lsp.server.server.GrazieServerProvider
import ai.grazie.model.task.SuspendableTasksService
import io.ktor.client.plugins.HttpTimeout

class Clients(
    val authInfoProvider: AuthInfoProvider,
    val grazieServerProvider: GrazieServerProvider,
    tasksService: SuspendableTasksService? = null,
) {
    private val grazieKtorHTTPClientWithHeaderPlugin: GrazieKtorHTTPClient =
        GrazieKtorHTTPClient.Client.default {
            // This is copied into a local because, inside the plugin block, a bare
            // authInfoProvider would resolve to the config's own property instead of this one.
            val authInfoProvider = this@Clients.authInfoProvider
            // The request, connect and socket limits are each 10,000 ms, which is 10 seconds.
            install(HttpTimeout) {
                requestTimeoutMillis = 10_000L
                connectTimeoutMillis = 10_000L
                socketTimeoutMillis = 10_000L
            }
            install(authInfoPlugin) {
                this.authInfoProvider = authInfoProvider
            }
            install(responseDebugPlugin)
        }

    /**
     * Each factory builds a new gateway client per call, so none of them holds auth state itself.
     */
    val completionClient = CompletionClient(grazieKtorHTTPClientWithHeaderPlugin, authInfoProvider, grazieServerProvider, tasksService)
    val vcsClient = VcsClient(grazieKtorHTTPClientWithHeaderPlugin, authInfoProvider, grazieServerProvider, tasksService)
    val chatClient = ChatClient(grazieKtorHTTPClientWithHeaderPlugin, authInfoProvider, grazieServerProvider, tasksService)
    val codeClient = CodeClient(grazieKtorHTTPClientWithHeaderPlugin, authInfoProvider, grazieServerProvider, tasksService)
    val dataClient = DataClient(grazieKtorHTTPClientWithHeaderPlugin, authInfoProvider, grazieServerProvider, tasksService)
}
