// Stand-in for the Grazie ktor HTTP client (ai.grazie.client.ktor): a ktor client on the CIO engine with the caller's plugins.
package ai.grazie.client.ktor

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO

class GrazieKtorHTTPClient(val client: HttpClient) {
    object Client {
        fun default(configure: HttpClientConfig<*>.() -> Unit = {}): GrazieKtorHTTPClient =
            GrazieKtorHTTPClient(HttpClient(CIO) { configure() })
    }
}
