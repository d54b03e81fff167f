/*
 * Converts ChatMode for Gson. Values are written as their constant name, and a name, an ordinal
 * number or JSON null is accepted when reading.
 */
package ai.grazie.code.lsp.server.serialization

import ai.grazie.code.lsp.server.features.ChatMode
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ChatModeTypeAdapter : TypeAdapter<ChatMode>() {
    override fun write(out: JsonWriter, value: ChatMode?) {
        out.value(value?.name)
    }

    override fun read(reader: JsonReader): ChatMode? = when (reader.peek()) {
        JsonToken.NULL -> null.also { reader.nextNull() }
        // A number is taken as the entry's ordinal, so 0 is the first entry. An out-of-range
        // number throws IndexOutOfBoundsException, and an unknown name throws from valueOf.
        JsonToken.NUMBER -> ChatMode.entries[reader.nextInt()]
        else -> ChatMode.valueOf(reader.nextString())
    }
}
