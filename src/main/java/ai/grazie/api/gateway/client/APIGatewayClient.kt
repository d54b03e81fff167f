/*
 * Builds four API clients once, at construction, all sharing the given server, HTTP client, auth
 * type and JSON.Default, and exposes them as read-only properties of one object.
 */
package ai.grazie.api.gateway.client

import ai.grazie.api.gateway.client.api.DefAPIClient
import ai.grazie.api.gateway.client.api.GecAPIClient
import ai.grazie.api.gateway.client.api.NlcAPIClient
import ai.grazie.api.gateway.client.api.SynAPIClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON

/**
 * Omitting auth gives every client AuthType.User.
 */
class APIGatewayClient(server: String, client: SuspendableHTTPClient, auth: AuthType = AuthType.User) {
    val def = DefAPIClient(server, client, JSON.Default, auth)
    val gec = GecAPIClient(server, client, JSON.Default, auth)
    val nlc = NlcAPIClient(server, client, JSON.Default, auth)
    val syn = SynAPIClient(server, client, JSON.Default, auth)
}
