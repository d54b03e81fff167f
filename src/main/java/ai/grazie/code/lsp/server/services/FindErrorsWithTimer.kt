/*
 * Runs a find-errors request as a suspendable action. It turns the request URI into a file path
 * and passes that path, the request, the service and the request id to FindErrorsStreamToClient.
 * That object runs under the logger's timer, labelled by FindErrorsTimerLabel.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import ai.grazie.code.features.code.CodeFindErrorsFeature
import ai.grazie.code.lsp.server.features.CodeFindErrorsParams
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

internal class FindErrorsWithTimer(
    private val params: CodeFindErrorsParams,
    private val service: CodeEngineCodeService,
    private val uuidAsString: String,
    private val codeFindErrorsFeature: CodeFindErrorsFeature<Path, Path>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The path is resolved before the timer starts, so resolving it is not counted in the
        // timed work.
        val targetFile = params.uri.resolveAsURItoPath()

        CodeEngineCodeService.logger.withTimer(
            FindErrorsTimerLabel,
            FindErrorsStreamToClient(
                service,
                uuidAsString,
                codeFindErrorsFeature,
                targetFile,
                params,
            ),
        )
    }
}
