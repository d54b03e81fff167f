/*
 * Converts each V3 stream task item from the gateway API into the matching model TaskStreamData
 * class, copying its fields across.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.data.v3.TaskStreamExecutionMetadata
import ai.grazie.model.task.data.v3.TaskStreamFinishMetadata
import ai.grazie.model.task.data.v3.TaskStreamFunctionCall
import ai.grazie.model.task.data.v3.TaskStreamQuotaMetaData
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.model.task.data.v3.TaskStreamUnknownData

/**
 * The when has no else branch, so it must cover every TaskData subtype, and a new subtype stops
 * compiling until it gets a branch here. UnknownMetadata becomes an empty TaskStreamUnknownData,
 * so nothing from it is passed on.
 */
fun TaskAPI.Stream.V3.TaskData.toStreamData(): TaskStreamData = when (this) {
    is TaskAPI.Stream.V3.TaskData.Content -> TaskStreamText(content = content)
    is TaskAPI.Stream.V3.TaskData.QuotaMetadata -> TaskStreamQuotaMetaData(updated = updated, spent = spent)
    is TaskAPI.Stream.V3.TaskData.ExecutionMetadata -> TaskStreamExecutionMetadata(attributes = attributes)
    is TaskAPI.Stream.V3.TaskData.FunctionCall -> TaskStreamFunctionCall(name, content)
    is TaskAPI.Stream.V3.TaskData.FinishMetadata -> TaskStreamFinishMetadata(reason = reason)
    is TaskAPI.Stream.V3.TaskData.UnknownMetadata -> TaskStreamUnknownData()
}
