/*
 * Registers ChatModeTypeAdapter on a GsonBuilder for serializing the ChatMode type.
 */
package ai.grazie.code.lsp.server.serialization

import ai.grazie.code.lsp.server.features.ChatMode

import com.google.gson.GsonBuilder

fun GsonBuilder.configure() {
    registerTypeAdapter(ChatMode::class.java, ChatModeTypeAdapter())
}
