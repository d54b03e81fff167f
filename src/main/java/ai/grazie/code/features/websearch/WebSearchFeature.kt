/*
 * Turns the streamed answer of a task into typed search results by reading it as JSON.
 */
package ai.grazie.code.features.websearch

import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.toList

/** Searches the web through the gateway's `web-search` task. */
class WebSearchFeature(private val tasks: SuspendableTasksService) {
    data class Result(val title: String, val url: String, val snippet: String)

    suspend fun search(query: String): List<Result> {
        /**
         * Every chunk is collected and concatenated before parsing, so the whole joined text must
         * form one JSON list of title, url and snippet objects.
         */
        val answer = tasks.execute(TaskCall("web-search", mapOf("query" to query))).toList().joinToString("") { it.content }
        return JSON.Default.parse<List<Result>>(answer)
    }
}
