/*
 * Holds the package logger and two Ktor client plugins. One logs each response's status and trace
 * id and throws AiBackendHTTPException for any status other than 200. The other calls invalidate
 * on its auth info provider when a response is 401 Unauthorized.
 */
package ai.grazie.code.lsp.server

import ai.grazie.code.lsp.server.features.AiBackendHTTPException
import ai.grazie.code.lsp.server.server.EnvironmentAuthInfoProvider
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger
import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.HttpStatusCode

internal val lspLogger: MPPLogger = LoggerFactory.create("ai.grazie.code.lsp.server")

internal val responseDebugPlugin: ClientPlugin<Unit> = createClientPlugin("ResponseDebugPlugin") {
    onResponse { response ->
        val traceId = response.headers["grazie-trace-id"]
        val status = response.status

        lspLogger.info { "status = ${status.value} (${status.description})" }
        lspLogger.info { "traceId = $traceId" }

        // Only exactly 200 passes, so other success codes such as 204 also throw.
        if (status != HttpStatusCode.OK) throw AiBackendHTTPException(status.value,traceId)
    }
}

internal val authInfoPlugin: ClientPlugin<AuthInfoPluginConfig> = createClientPlugin(
    "AuthInfoPlugin",
    { AuthInfoPluginConfig(EnvironmentAuthInfoProvider) }
) {
    val authInfoProvider = pluginConfig.authInfoProvider
    onResponse { response ->
        if (response.status == HttpStatusCode.Unauthorized) {
            authInfoProvider.invalidate()
        }
    }
}
