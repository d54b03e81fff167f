/*
 * Forwards each flow value to the language client as a streaming chunk tagged with one UUID,
 * optionally building the full text in a caller-supplied StringBuilder.
 */
package ai.grazie.code.lsp.server.features

import kotlinx.coroutines.flow.FlowCollector

import org.eclipse.lsp4j.services.LanguageClient

/**
 * Custom collector that sends each flow value to the client
 */
class MessageChunkCollector<T>(
    private val contentExtractor: (T) -> String,
    private val uuidAsString: String,
    private val client: LanguageClient,
    private val streamingMethod: String,
    private val returnStringResult: Boolean,
    private val resultMessage: StringBuilder
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val content = contentExtractor(value)
        val chunkParams = MessageChunkParams(uuidAsString, content, false)
        client.sendMessageChunk(streamingMethod, chunkParams)
        // Accumulate the message if needed
        if (returnStringResult) {
            // Appended in emission order, so after collection the builder holds every sent chunk's
            // text concatenated.
            resultMessage.append(content)
        }
    }
}
