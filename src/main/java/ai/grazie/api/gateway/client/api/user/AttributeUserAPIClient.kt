/*
 * Sends attribute store and get calls to a gateway through a suspendable HTTP client, encoding
 * bodies with the given JSON instance. Each call builds a V5 URL from the server and auth type,
 * sends a request wrapper with default options, and unwraps one field of the reply.
 */
package ai.grazie.api.gateway.client.api.user

import ai.grazie.api.gateway.api.user.AttributeAPI
import ai.grazie.client.attribute.SuspendableAttributeAPIClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.ApiVersion
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON

/**
 * The class is open, so subclasses may override either call; the constructor values are shared by
 * both.
 */
open class AttributeUserAPIClient(
    private val server: String,
    private val client: SuspendableHTTPClient,
    private val json: JSON,
    private val type: AuthType
) : SuspendableAttributeAPIClient {

    /**
     * Returns only the key set from the response, not the stored values.
     */
    override suspend fun store(attrs: Attributes): Set<Attributes.Key> {
        return client.sendAndGet<AttributeAPI.Store.Request, AttributeAPI.Store.Response>(
            AttributeAPI.Store.url(server, type, ApiVersion.V5),
            AttributeAPI.Store.Request(attrs),
            RequestOptions(),
            json
        ).keys
    }

    /**
     * Returns the attributes object carried in the response to the requested keys.
     */
    override suspend fun get(keys: Set<Attributes.Key>): Attributes {
        return client.sendAndGet<AttributeAPI.Get.Request, AttributeAPI.Get.Response>(
            AttributeAPI.Get.url(server, type, ApiVersion.V5),
            AttributeAPI.Get.Request(keys),
            RequestOptions(),
            json
        ).attributes
    }
}
