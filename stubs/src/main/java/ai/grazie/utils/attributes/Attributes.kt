// Stand-in for the Grazie utilities' attributes (ai.grazie.utils.attributes): named JSON values sent along with a request.
package ai.grazie.utils.attributes

import com.google.gson.JsonElement
import com.google.gson.JsonParser

class Attributes(private val values: Map<String, JsonElement> = emptyMap()) {
    data class Key(val fqdn: String)

    operator fun get(key: Key): JsonElement? = values[key.fqdn]

    companion object {
        fun build(block: AttributesBuilder.() -> Unit): Attributes = Attributes(AttributesBuilder().apply(block).values)
    }
}

class AttributesBuilder {
    internal val values = mutableMapOf<String, JsonElement>()

    fun json(key: String, value: String) {
        values[key] = JsonParser.parseString(value)
    }
}
