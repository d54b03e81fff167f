// Stand-in for the Grazie common HTTP client (ai.grazie.client.common): authenticated requests to the gateway over ktor.
package ai.grazie.client.common

import ai.grazie.api.gateway.api.GatewayAPI
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.utils.json.JSON
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.pluginOrNull
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import io.ktor.utils.io.readUTF8Line
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class HTTPStatusException(val status: Int, body: String) : Exception("HTTP $status: $body")

interface SuspendableHTTPClient {
    suspend fun get(url: String): String

    /** Posts [body] as JSON and emits the lines of the answer as they arrive; the stream outlives a request timeout. */
    fun stream(url: String, body: String): Flow<String>

    class WithV5(val httpClient: GrazieKtorHTTPClient, val authData: AuthData) : SuspendableHTTPClient {
        override suspend fun get(url: String): String =
            httpClient.client.get(url) { authenticate() }.checked().bodyAsText()

        override fun stream(url: String, body: String): Flow<String> = flow {
            httpClient.client.preparePost(url) {
                authenticate()
                if (httpClient.client.pluginOrNull(HttpTimeout) != null) {
                    timeout { requestTimeoutMillis = HttpTimeoutConfig.INFINITE_TIMEOUT_MS }
                }
                setBody(TextContent(body, ContentType.Application.Json))
            }.execute { response ->
                val channel = response.checked().bodyAsChannel()
                while (true) {
                    val line = channel.readUTF8Line() ?: break
                    if (line.isNotEmpty()) emit(line)
                }
            }
        }

        private fun HttpRequestBuilder.authenticate() {
            header(GatewayAPI.AUTH_HEADER, "Bearer ${authData.token}")
            authData.grazieAgent?.let { header(GatewayAPI.AGENT_HEADER, JSON.Default.string(it)) }
        }

        private suspend fun HttpResponse.checked(): HttpResponse =
            if (status.isSuccess()) this else throw HTTPStatusException(status.value, bodyAsText())
    }
}
