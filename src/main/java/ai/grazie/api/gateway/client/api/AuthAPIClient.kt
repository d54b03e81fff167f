/*
 * Calls the gateway's token verify and refresh endpoints: each method builds the URL from the
 * stored server, sends one typed JSON request through the shared HTTP client with default options,
 * and unwraps the decoded response.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.AuthAPI.Refresh
import ai.grazie.api.gateway.api.AuthAPI.Verify
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.Timestamp
import kotlinx.serialization.serializer

public class AuthAPIClient(
    private val server: String,
    private val client: SuspendableHTTPClient,
    private val json: JSON
) {
    public data class Verification(val valid: Boolean, val expires: Timestamp)

    /**
     * The expiry in the response is in seconds and is scaled to milliseconds, so an expires value
     * of 90 becomes Timestamp(90000).
     */
    public suspend fun verify(token: String): Verification {
        val verification = client.sendAndGet(
            Verify.url(server, null, null),
            Verify.Request(token),
            serializer<Verify.Request>(),
            serializer<Verify.Response>(),
            RequestOptions(),
            json
        )

        // seconds to milliseconds
        return Verification(verification.valid, Timestamp(verification.expires * 1000))
    }

    /**
     * Returns only the new token string from the refresh response; this class keeps no token
     * state, so the caller must store the new token itself.
     */
    public suspend fun refresh(token: String): String {
        val refreshing = client.sendAndGet(
            Refresh.url(server, null, null),
            Refresh.Request(token),
            serializer<Refresh.Request>(),
            serializer<Refresh.Response>(),
            RequestOptions(),
            json
        )

        return refreshing.token
    }
}
