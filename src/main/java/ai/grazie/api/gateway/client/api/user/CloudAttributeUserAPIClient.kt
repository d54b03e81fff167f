/*
 * Sends attribute store, get and delete calls to the server over HTTP. Each method encodes its
 * request with the injected json and sends it through httpClient to that endpoint's URL with that
 * endpoint's timeout, inside withAnnotationsLog. It then decodes the response body with
 * JSON.Default. The methods share only the constructor-supplied client and serializer, and they
 * can be called in any order.
 */
package ai.grazie.api.gateway.client.api.user

import ai.grazie.api.gateway.api.user.AttributeAPI
import ai.grazie.client.attribute.SuspendableAttributeAPIClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON

public open class CloudAttributeUserAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    public var annotationLogger: AnnotationLogger,
) : SuspendableCloudClient(serverUrl, authType, httpClient, json), SuspendableAttributeAPIClient {

    /**
     * Returns the key set read from the server's response, not the keys of attrs.
     */
    override suspend fun store(attrs: Attributes): Set<Attributes.Key> {
        val response: HTTPResponse = withAnnotationsLog {
            httpClient.send(
                url(AttributeAPI.Store),
                json.bytes(AttributeAPI.Store.Request.serializer(), AttributeAPI.Store.Request(attrs)),
                RequestOptions().withTimeout(AttributeAPI.Store),
            )
        }
        // Decoding uses JSON.Default rather than json, so custom settings on json affect only the
        // request. A response with null content makes !! throw NullPointerException.
        return JSON.Default.parse(AttributeAPI.Store.Response.serializer(), response.content!!).keys
    }

    /**
     * The result is whatever attributes the response holds for the requested keys, decoded the
     * same way as in store.
     */
    override suspend fun get(keys: Set<Attributes.Key>): Attributes {
        val response: HTTPResponse = withAnnotationsLog {
            httpClient.send(
                url(AttributeAPI.Get),
                json.bytes(AttributeAPI.Get.Request.serializer(), AttributeAPI.Get.Request(keys)),
                RequestOptions().withTimeout(AttributeAPI.Get),
            )
        }
        return JSON.Default.parse(AttributeAPI.Get.Response.serializer(), response.content!!).attributes
    }

    /**
     * Returns the keys the server reports in its response; a null body fails on !! as in store.
     */
    override suspend fun delete(keys: Set<Attributes.Key>): Set<Attributes.Key> {
        val response: HTTPResponse = withAnnotationsLog {
            httpClient.send(
                url(AttributeAPI.Delete),
                json.bytes(AttributeAPI.Delete.Request.serializer(), AttributeAPI.Delete.Request(keys)),
                RequestOptions().withTimeout(AttributeAPI.Delete),
            )
        }
        return JSON.Default.parse(AttributeAPI.Delete.Response.serializer(), response.content!!).keys
    }
}
