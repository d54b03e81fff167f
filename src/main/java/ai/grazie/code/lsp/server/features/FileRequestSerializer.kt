/*
 * Converts FileRequest to and from JSON for Gson. Each subtype maps to an object with a single
 * key, "filename" or "uri".
 */
package ai.grazie.code.lsp.server.features

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class FileRequestSerializer : JsonDeserializer<FileRequest>, JsonSerializer<FileRequest> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FileRequest {
        val jsonObject = json.asJsonObject

        return when {
            // The filename key is checked first, so {"filename":"a","uri":"b"} becomes
            // WithFilename("a").
            jsonObject.has("filename") -> FileRequest.WithFilename(
                jsonObject["filename"].asString
            )

            // An object with neither key is rejected with JsonParseException, and a non-object
            // input already fails at asJsonObject.
            jsonObject.has("uri") -> FileRequest.WithUri(jsonObject["uri"].asString)
            else -> throw JsonParseException("Unknown type for FileRequest")
        }
    }

    override fun serialize(src: FileRequest, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val jsonObject = JsonObject()

        // Each subtype writes only its own property, so WithUri("x") becomes {"uri":"x"}.
        when (src) {
            is FileRequest.WithFilename -> jsonObject.addProperty("filename", src.filename)
            is FileRequest.WithUri -> jsonObject.addProperty("uri", src.uri)
        }

        return jsonObject
    }
}
