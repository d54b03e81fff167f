/*
 * Wraps the chart request's streaming step as a suspend function object for the coroutine manager.
 * It reads the service's client and streaming method at invocation rather than at construction, so
 * the service must already be connected when it runs.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.features.taskStreamToClient
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.exec.TaskCall

// Runs the chart task and streams its output to the client
internal class GenerateChartStreamToClient(
    private val service: CodeEngineDataService,
    private val uuidAsString: String,
    private val dataClient: SuspendableTasksService,
    private val task: TaskCall
) : suspend () -> Unit {
    override suspend fun invoke() {
        withStreamingErrorHandling(service.client, uuidAsString, service.streamingMethod) {
            dataClient.execute(task).taskStreamToClient(uuidAsString, service.streamingMethod, service.client, false)
        }
    }
}
