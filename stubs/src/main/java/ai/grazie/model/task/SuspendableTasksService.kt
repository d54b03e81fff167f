// Stand-in for the Grazie model library's tasks service (ai.grazie.model.task): runs a task and streams its answer.
package ai.grazie.model.task

import ai.grazie.model.task.data.TaskStreamData
import ai.grazie.model.task.exec.TaskCall
import kotlinx.coroutines.flow.Flow

interface SuspendableTasksService {
    fun execute(task: TaskCall): Flow<TaskStreamData>
}
