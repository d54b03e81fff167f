/*
 * Implements the task service over HTTP: a task call is encoded as JSON and sent to the task
 * stream URL built from the server and auth type. Each streamed element is parsed as a StreamChunk
 * and turned into task stream data.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.api.gateway.api.StreamChunk
import ai.grazie.api.gateway.api.TaskAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.data.TaskStreamData
import ai.grazie.model.task.data.TaskStreamFunctionCall
import ai.grazie.model.task.data.TaskStreamText
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

public class SuspendableTasksAPIClient(
    private val server: String,
    private val client: SuspendableHTTPClient,
    private val type: AuthType,
) : SuspendableTasksService {
    override fun execute(task: TaskCall): Flow<TaskStreamData> =
        client.stream(TaskAPI.Stream.url(server, type), JSON.Default.string(task))
            .map { JSON.Default.parse<StreamChunk>(it).toTaskStreamData() }
}

/**
 * A function-call chunk without a name gets an empty name; chunks of any other type become text.
 */
private fun StreamChunk.toTaskStreamData(): TaskStreamData = when (type) {
    StreamChunk.FUNCTION_CALL -> TaskStreamFunctionCall(name.orEmpty(), content)
    else -> TaskStreamText(content)
}
