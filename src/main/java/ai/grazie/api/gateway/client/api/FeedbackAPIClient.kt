/*
 * Reports a false-positive correction to the gateway's feedback endpoint and returns whether the
 * server accepted it. The URL is built from the server, the configured auth type and API version
 * V5.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.FeedbackAPI.Correction.FalsePositive
import ai.grazie.auth.model.feedback.CorrectionFalsePositive
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.ApiVersion
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON
import kotlinx.serialization.serializer

public class FeedbackAPIClient(
    private val server: String,
    private val client: SuspendableHTTPClient,
    private val json: JSON,
    private val type: AuthType
) {
    /**
     * Returns the response's isOk flag, so a rejected report comes back as false, while anything
     * thrown by sendAndGet reaches the caller.
     */
    public suspend fun send(positive: CorrectionFalsePositive): Boolean {
        val response = client.sendAndGet(
            FalsePositive.url(server, type, ApiVersion.V5),
            FalsePositive.Request(positive),
            serializer<FalsePositive.Request>(),
            serializer<FalsePositive.Response>(),
            RequestOptions(),
            json
        )

        return response.isOk
    }
}
