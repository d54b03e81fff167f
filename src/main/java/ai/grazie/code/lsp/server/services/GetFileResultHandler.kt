/*
 * Completion callback for a client file request that always returns a usable FileRequestResult and
 * writes the outcome into a shared atomic reference for later notification.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.features.FileRequestResult

import java.util.concurrent.atomic.AtomicReference

// Falls back to a "not found" result and records the lookup outcome for the notification.
internal class GetFileResultHandler(
    private val llmFunctionNotificationParams: AtomicReference<List<String>?>,
    private val filename: String,
) : (FileRequestResult?, Throwable?) -> FileRequestResult {
    override fun invoke(
        result: FileRequestResult?,
        throwable: Throwable?,
    ): FileRequestResult =
        if (throwable != null || result == null ) {
            logger.error { "Error retrieving file content: ${throwable?.message ?: "result is null"}" }
            // Notification params are a pair: the status label first, then the requested filename
            // on failure or the resolved URI on success.
            llmFunctionNotificationParams.set(listOf("Not found", filename))
            FileRequestResult("File $filename not found.", "")
        } else {
            llmFunctionNotificationParams.set(listOf("Found", result.uri))
            result
        }
}
