package ai.grazie.code.lsp.server.features

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.task.data.TaskStreamData
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError
import org.eclipse.lsp4j.services.LanguageClient

// Standard flow
const val MESSAGE_CHUNK = "messageChunk"
const val LLM_FUNCTION_NOTIFICATION = "LLMFunctionNotification"
const val CHANGE_TITLE_NOTIFICATION = "changeTitleNotification"
val STREAMING_RESPONSE_METHODS = setOf(
    "chat/sendMessage",
    "vcs/generateCommitMessage",
    "code/generate",
    "code/convertSnippet",
    "code/document",
    "code/explain",
    "code/findErrors",
    "code/rewrite",
    "data/explainDataframe",
    "data/generateChart"
)

// Error flow
const val ERROR_NOTIFICATION = "errorNotification"

// Distribution flow

fun LanguageClient.sendMessageChunk(method: String, params: MessageChunkParams) =
    notifyProgress(WorkDoneProgressNotification(method, params))

/**
 * Agent state updates travel through the same progress notification channel as message chunks.
 */
fun LanguageClient.sendAgentStateUpdate(method: String, params: AgentStateUpdateParams) =
    notifyProgress(WorkDoneProgressNotification(method, params))

/**
 * Sends every item of the [Flow] to the client as a message chunk, using [contentExtractor]
 * to get the chunk text, and finishes with an empty last chunk.
 */
private suspend fun <T> Flow<T>.streamToClientGeneric(
    uuidAsString: String,
    streamingMethod: String,
    client: LanguageClient,
    returnStringResult: Boolean,
    contentExtractor: (T) -> String
): String? {
    // The collector appends to this builder. It is read only after collection ends.
    val resultMessage = StringBuilder()

    val collector = MessageChunkCollector(
        contentExtractor,
        uuidAsString,
        client,
        streamingMethod,
        returnStringResult,
        resultMessage,
    )

    // If the flow throws, the exception propagates before the final chunk is sent. Closing the
    // stream is then left to the caller, e.g. withStreamingErrorHandling.
    collect(collector)

    // Empty last chunk marks the end of the stream
    val finalChunkParams = MessageChunkParams(
        uuid = uuidAsString,
        chunk = "",
        isLast = true
    )

    client.sendMessageChunk(streamingMethod, finalChunkParams)

    // Null when accumulation is off. With accumulation on, an empty flow yields "" rather than
    // null.
    return if (returnStringResult) resultMessage.toString() else null
}

/**
 * Function to send a stream to client by notifications through the given [LanguageClient].
 * On completion, sends an empty last chunk to the client in the same manner.
 *
 * If [returnStringResult] is true, returns the string concatenation of all the delta messages got from the [Flow].
 * Use this if the cost of rebuilding the string is relatively low.
 * Otherwise, manually construct the message for the client and keep track of it using this function.
 */
suspend fun Flow<LLMStreamData>.llmStreamToClient(
    uuidAsString: String,
    streamingMethod: String,
    client: LanguageClient,
    returnStringResult: Boolean = false
): String? {
    val resultMessage = StringBuilder()

    // Items are forwarded one by one in emission order, each as a non-last chunk.
    collect { streamData ->
        val content = streamData.content

        val chunkParams = MessageChunkParams(
            uuid = uuidAsString,
            chunk = content,
            isLast = false
        )

        // Each chunk is sent before it is appended, so the returned text is exactly the
        // concatenation of the chunks sent.
        client.sendMessageChunk(streamingMethod, chunkParams)

        if (returnStringResult) {
            resultMessage.append(content)
        }
    }

    // Empty last chunk marks the end of the stream
    val finalChunkParams = MessageChunkParams(
        uuid = uuidAsString,
        chunk = "",
        isLast = true
    )

    // Reached only when collection completes normally. A failing flow never sends this chunk.
    client.sendMessageChunk(streamingMethod, finalChunkParams)

    return if (returnStringResult) resultMessage.toString() else null
}

/**
 * Same chunk protocol as llmStreamToClient, applied to task stream data.
 */
suspend fun Flow<TaskStreamData>.taskStreamToClient(
    uuidAsString: String,
    streamingMethod: String,
    client: LanguageClient,
    returnStringResult: Boolean = false
): String? {
    val resultMessage = StringBuilder()

    collect { streamData ->
        val content = streamData.content

        val chunkParams = MessageChunkParams(
            uuid = uuidAsString,
            chunk = content,
            isLast = false
        )

        client.sendMessageChunk(streamingMethod, chunkParams)

        if (returnStringResult) {
            resultMessage.append(content)
        }
    }

    // Empty last chunk marks the end of the stream
    val finalChunkParams = MessageChunkParams(
        uuid = uuidAsString,
        chunk = "",
        isLast = true
    )

    client.sendMessageChunk(streamingMethod, finalChunkParams)

    return if (returnStringResult) resultMessage.toString() else null
}

/**
 * Same chunk protocol for plain strings. Each string is sent unchanged as one chunk.
 */
suspend fun Flow<String>.stringStreamToClient(
    uuidAsString: String,
    streamingMethod: String,
    client: LanguageClient,
    returnStringResult: Boolean = false
): String? {
    val resultMessage = StringBuilder()

    collect { content ->
        val chunkParams = MessageChunkParams(
            uuid = uuidAsString,
            chunk = content,
            isLast = false
        )

        client.sendMessageChunk(streamingMethod, chunkParams)

        if (returnStringResult) {
            resultMessage.append(content)
        }
    }

    // Empty last chunk marks the end of the stream
    val finalChunkParams = MessageChunkParams(
        uuid = uuidAsString,
        chunk = "",
        isLast = true
    )

    client.sendMessageChunk(streamingMethod, finalChunkParams)

    return if (returnStringResult) resultMessage.toString() else null
}

/**
 * Errors are delivered as progress notifications under ERROR_NOTIFICATION, not as a response
 * error.
 */
fun LanguageClient.sendErrorNotification(error: ResponseError) {
    notifyProgress(WorkDoneProgressNotification(ERROR_NOTIFICATION, error))
}

/**
 * This function can be used in LSP API operation execution.
 * Any exception thrown by [block] is sent to the client as an error notification,
 * followed by a last message chunk so the client stops waiting for the stream.
 * In that case null is returned.
 */
suspend fun <T : Any> withStreamingErrorHandling(
    client: LanguageClient,
    uuid: String,
    streamingMethod: String,
    chatId: String? = null,
    block: suspend () -> T?
): T? {
    return try {
        block()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so coroutine cancellation keeps propagating and produces no
        // error notification.
        throw e
    } catch (e: Exception) {
        // Sends the error followed by a closing chunk. The caller receives null instead of the
        // exception.
        handleStreamingError(e, client, uuid, streamingMethod, chatId)
        null
    }
}

/**
 * Turns an exception thrown synchronously by block into a failed future. A future that block
 * returns and that later fails exceptionally is passed through untouched.
 */
fun <T : Any> withFailedFutureErrorHandling(block: () -> CompletableFuture<T>): CompletableFuture<T> {
    return try {
        block()
    } catch (e: Exception) {
        val errorContainer = handleCompletableFutureError(e)

        CompletableFuture.failedFuture(errorContainer)
    }
}

/**
 * Sends [e] to the client as an error notification and closes the stream.
 */
private fun handleStreamingError(
    e: Throwable,
    client: LanguageClient,
    streamUuidAsString: String,
    streamingMethod: String,
    chatId: String? = null
) {
    val errorData = e.toLSPErrorData(streamUuidAsString, streamingMethod, chatId)
    // The exception class name becomes the error message. Status, stack trace and stream details
    // go into the data.
    val error = ResponseError(errorData.statusCode, e::class.java.name, errorData)

    // The error is sent before the closing chunk, so the client sees the error before the stream
    // ends.
    client.sendErrorNotification(error)

    // Notify client that request is completed
    client.sendMessageChunk(streamingMethod, MessageChunkParams(streamUuidAsString, "", true))
}

private fun handleCompletableFutureError(e: Throwable): FailedFutureErrorDataHolder {
    val errorData = e.toLSPErrorData()

    return FailedFutureErrorDataHolder(errorData, e)
}

private fun Throwable.toLSPErrorData(
    streamUuidAsString: String? = null,
    streamingMethod: String? = null,
    chatId: String? = null
): LSPErrorData {
    // -32602 and -32603 are the JSON-RPC codes for invalid params and internal error. Backend HTTP
    // failures keep their own status code and trace id.
    val errorDataBuilder = when (this) {
        is IllegalArgumentException -> LSPErrorData.Builder().withStatusCode(-32602)
        is AiBackendHTTPException -> LSPErrorData.Builder().withStatusCode(this.statusCode)
            .withAdditionalData("traceId", this.traceId)
        else -> LSPErrorData.Builder().withStatusCode(-32603)
    }

    // Every error payload carries the full stack trace.
    errorDataBuilder.withStackTrace(this.stackTraceToString())

    // Include stream ID (for easier error further detection)
    if (!streamUuidAsString.isNullOrEmpty()) {
        // Optional fields are added only when non-empty, so errors built for failed futures carry
        // none of them.
        errorDataBuilder.withAdditionalData("streamId", streamUuidAsString)
    }
    if (!streamingMethod.isNullOrEmpty()) {
        errorDataBuilder.withAdditionalData("streamingMethod", streamingMethod)
    }
    if (!chatId.isNullOrEmpty()) {
        errorDataBuilder.withAdditionalData("chatId", chatId)
    }

    return errorDataBuilder.build()
}
