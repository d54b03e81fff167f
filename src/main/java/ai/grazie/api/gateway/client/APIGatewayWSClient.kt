/*
 * Bundles one client per gateway API, all built when the class is constructed from the same server
 * address, HTTP client, auth type and JSON.Default. Only the user client also takes the WebSocket
 * server and a WebSocket client, which it receives wrapped in SuspendableWebSocketClient.WithV5.
 */
package ai.grazie.api.gateway.client

import ai.grazie.api.gateway.client.api.UserAPIClient
import ai.grazie.api.gateway.client.api.cloud.gec.GecAPIClient
import ai.grazie.api.gateway.client.api.cloud.meta.DefAPIClient
import ai.grazie.api.gateway.client.api.cloud.trf.NlcAPIClient
import ai.grazie.api.gateway.client.api.cloud.trf.NmtAPIClient
import ai.grazie.api.gateway.client.api.cloud.trf.SynAPIClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.websocket.SuspendableWebSocketClient
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON

public class APIGatewayWSClient(
    server: String,
    wsServer: String,
    client: SuspendableHTTPClient,
    wsClient: SuspendableWebSocketClient,

    auth: AuthType = AuthType.User,
) {
    public val def: DefAPIClient = DefAPIClient(server, auth, client, JSON.Default)
    public val gec: GecAPIClient = GecAPIClient(server, auth, client, JSON.Default)
    public val nlc: NlcAPIClient = NlcAPIClient(server, auth, client, JSON.Default)
    public val syn: SynAPIClient = SynAPIClient(server, auth, client, JSON.Default)
    public val nmt: NmtAPIClient = NmtAPIClient(server, auth, client, JSON.Default)

    /**
     * Unlike the other clients, this constructor takes auth last, after the WebSocket arguments
     * and JSON.Default.
     */
    public val user: UserAPIClient = UserAPIClient(
        server, wsServer, client, SuspendableWebSocketClient.WithV5(wsClient), JSON.Default, auth
    )
}
