/*
 * Runs a code-generation request as a suspendable action, timed under the label "Code Generate".
 * Inside the timer, withStreamingErrorHandling wraps the work with the client, the request id and
 * the streaming method. The feature builds a flow from the instructions, the resolved file and the
 * offset, and stringStreamToClient sends that flow to the client.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import ai.grazie.code.features.code.CodeGenerateFeature
import ai.grazie.code.lsp.server.features.CodeGenerateParams
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

internal class GenerateWithTimer(
    private val params: CodeGenerateParams,
    private val service: CodeEngineCodeService,
    private val uuidAsString: String,
    private val codeGenerateFeature: CodeGenerateFeature<Path, Path>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val targetFile = params.uri.resolveAsURItoPath()

        CodeEngineCodeService.logger.withTimer({ "Code Generate" }) {
            withStreamingErrorHandling(
                service.client,
                uuidAsString,
                service.streamingMethod,
            ) {
                val flow = codeGenerateFeature.generate(params.instructions, targetFile, params.offset)
                // The flow is sent with the same uuidAsString and streaming method given to the
                // error handler, so the streamed output and any reported error carry the same
                // request id.
                flow.stringStreamToClient(uuidAsString, service.streamingMethod, service.client, false)
            }
        }
    }
}
