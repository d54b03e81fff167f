/*
 * Sends attribute store and get requests through sendAndGet, each with a V5 URL built from server
 * and type, the shared JSON codec and default options, then unwraps one response field.
 */
package ai.grazie.api.gateway.client.api.user.attribute

import ai.grazie.api.gateway.api.user.AttributeAPI
import ai.grazie.client.attribute.AttributeAPIClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.ApiVersion
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON

/**
 * Declared open, so subclasses may override either call, since override members stay open here.
 */
open class AttributeAPIClientImpl(
    private val server: String,
    private val client: SuspendableHTTPClient,
    private val json: JSON,
    private val type: AuthType
) : AttributeAPIClient {
    /**
     * Returns the keys field of the Store response, not the attributes that were passed in.
     */
    override suspend fun storeUnsafe(attrs: Attributes): Set<Attributes.Key> = client.sendAndGet<AttributeAPI.Store.Request, AttributeAPI.Store.Response>(
        url = AttributeAPI.Store.url(server, type, ApiVersion.V5),
        content = AttributeAPI.Store.Request(attrs),
        json = json,
        options = RequestOptions()
    ).keys

    /**
     * Wraps the requested keys in a Get request and returns the attributes field of the response.
     */
    override suspend fun get(keys: Set<Attributes.Key>): Attributes = client.sendAndGet<AttributeAPI.Get.Request, AttributeAPI.Get.Response>(
        url = AttributeAPI.Get.url(server, type, ApiVersion.V5),
        content = AttributeAPI.Get.Request(keys),
        json = json,
        options = RequestOptions()
    ).attributes
}
