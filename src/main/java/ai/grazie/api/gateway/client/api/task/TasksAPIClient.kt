/*
 * Adapts V4 task stream items to the v3 TaskStreamData model and adds the task tag to request
 * headers.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.model.cloud.HeaderCollection
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.data.v3.TaskStreamExecutionMetadata
import ai.grazie.model.task.data.v3.TaskStreamFinishMetadata
import ai.grazie.model.task.data.v3.TaskStreamFunctionCall
import ai.grazie.model.task.data.v3.TaskStreamQuotaMetaData
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.model.task.data.v3.TaskStreamUnknownData
import ai.grazie.model.task.id.TaskTag

/**
 * Maps each TaskData subtype one-to-one by copying its fields. The when has no else branch, so
 * every subtype needs its own case, and UnknownMetadata becomes an empty TaskStreamUnknownData.
 */
public fun TaskAPI.Stream.V4.TaskData.toStreamData(): TaskStreamData {
    return when (this) {
        is TaskAPI.Stream.V4.TaskData.Content -> TaskStreamText(content)
        is TaskAPI.Stream.V4.TaskData.QuotaMetadata -> TaskStreamQuotaMetaData(updated, spent)
        is TaskAPI.Stream.V4.TaskData.ExecutionMetadata -> TaskStreamExecutionMetadata(attributes)
        is TaskAPI.Stream.V4.TaskData.FunctionCall -> TaskStreamFunctionCall(name, content)
        is TaskAPI.Stream.V4.TaskData.FinishMetadata -> TaskStreamFinishMetadata(reason)
        is TaskAPI.Stream.V4.TaskData.UnknownMetadata -> TaskStreamUnknownData()
    }
}

/**
 * A null tag or TaskTag.default leaves the headers untouched; any other tag adds one
 * Grazie-Task-Tag header with its tag string.
 */
public fun HeaderCollection.addTaskTag(taskTag: TaskTag?) {
    // The default tag is implied by the server and is not sent
    taskTag?.takeIf { it != TaskTag.default }?.let { add("Grazie-Task-Tag", it.tag) }
}
