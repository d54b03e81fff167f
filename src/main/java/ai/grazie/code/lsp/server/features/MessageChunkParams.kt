/*
 * Holds one chunk of text for the message keyed by uuid, plus an isLast flag.
 */
package ai.grazie.code.lsp.server.features

data class MessageChunkParams(
    val uuid: String,
    val chunk: String,
    val isLast: Boolean,
)
