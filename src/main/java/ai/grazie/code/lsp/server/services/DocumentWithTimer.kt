/*
 * Generates documentation for a text range of a target file, identified by an id, and streams it
 * to the service client under the request id string. Generation runs with the service as receiver,
 * and its stream goes through trimStartingIndent. A newline may follow the stream, and the whole
 * run is timed in the service logger as "Code Document".
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.features.code.FleetGenerateDocumentationFeature
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import ai.grazie.text.TextRange
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.onCompletion

internal class DocumentWithTimer(
    private val service: CodeEngineCodeService,
    private val uuidAsString: String,
    private val feature: FleetGenerateDocumentationFeature<Path, Path>,
    private val targetFile: Path,
    private val range: TextRange,
    private val id: String,
    private val addNewlineAfter: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The timer encloses the error handler, so the logged time covers both generation and
        // streaming to the client.
        CodeEngineCodeService.logger.withTimer({ "Code Document" }) {
            withStreamingErrorHandling(
                service.client,
                uuidAsString,
                service.streamingMethod,
            ) {
                // A trailing newline is emitted once the generated stream completes, if requested.
                val docs =
                    with(service) { feature.generate(targetFile, range, id).trimStartingIndent() }
                        .let { if (addNewlineAfter) it.onCompletion { emit("\n") } else it }

                docs.stringStreamToClient(
                    uuidAsString,
                    service.streamingMethod,
                    service.client,
                    false
                )
            }
        }
    }
}
