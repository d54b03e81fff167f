// Stand-in for the Grazie task library's data tasks (ai.grazie.model.task.library.v2.data): a data frame as the client
// describes it, and the task calls that explain it or draw a chart of it.
package ai.grazie.model.task.library.v2.data

import ai.grazie.model.task.exec.TaskCall

data class DataframeInfo(val name: String = "", val description: String = "") {
    internal fun parameters(): Map<String, String> = mapOf("name" to name, "description" to description)
}

object DataExplainDataframeTask {
    fun default(info: DataframeInfo): TaskCall = TaskCall("data-explain-dataframe", info.parameters())
}

object DataGenerateChartTask {
    fun default(info: DataframeInfo): TaskCall = TaskCall("data-generate-chart", info.parameters())
}
