/*
 * Builds a default chart-generation task from the request's dataframe info. It then passes the
 * task, the service, the request id string and the task client to GenerateChartStreamToClient, and
 * hands that object to the service logger's withTimer under GenerateChartTimerLabel.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.features.DefaultDataframeOnlyParams
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.library.v2.data.DataGenerateChartTask
import kotlinx.coroutines.CoroutineScope

// Coroutine body of generateChart: runs the chart generation task under the logger's timer.
internal class GenerateChartWithTimer(
    private val params: DefaultDataframeOnlyParams,
    private val service: CodeEngineDataService,
    private val uuidAsString: String,
    private val dataClient: SuspendableTasksService,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The task is created before withTimer is called, so building it happens outside the timed
        // block.
        val task = DataGenerateChartTask.default(params.dataframeInfo)
        CodeEngineDataService.logger.withTimer(
            GenerateChartTimerLabel,
            GenerateChartStreamToClient(service, uuidAsString, dataClient, task),
        )
    }
}
