/*
 * Groups the per-user gateway clients: attribute access over HTTP and an event subscription over
 * WebSocket. Both are built once at construction from the given servers, clients, JSON codec and
 * auth type, and the constructor arguments are not kept afterwards.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.user.EventAPI.Connect
import ai.grazie.api.gateway.client.api.user.AttributeUserAPIClient
import ai.grazie.client.attribute.SuspendableAttributeAPIClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.client.common.subscription.SuspendableSubscriptionClient
import ai.grazie.client.common.websocket.SuspendableWebSocketClient
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON

public class UserAPIClient(
    server: String,
    wsServer: String,
    client: SuspendableHTTPClient,
    wsClient: SuspendableWebSocketClient,
    json: JSON,
    type: AuthType
) {
    /**
     * Attribute calls go to the HTTP server and carry the auth type.
     */
    public val attributes: SuspendableAttributeAPIClient = AttributeUserAPIClient(server, client, json, type)

    /**
     * Events connect to the WebSocket server with no auth type or version in the URL, and each
     * incoming message is decoded as Connect.Response with the shared JSON codec.
     */
    public val events: SuspendableSubscriptionClient.WithSerializer<Connect.Response> =
        SuspendableSubscriptionClient.WithSerializer(
            SuspendableSubscriptionClient.WebSocket(
                wsClient,
                Connect.url(wsServer, null, null),
                RequestOptions()
            ),
            Connect.Response.serializer(),
            json
        )
}
