/*
 * Groups tools into stages through nested builders. The registry flattens its stages into one tool
 * list in stage order and finds the stage that holds a given tool.
 */
package ai.grazie.code.agents.core.tools

/** A group of tools offered together. */
class ToolStage(val tools: List<Tool<*, *>>) {
    class Builder {
        private val tools = mutableListOf<Tool<*, *>>()

        fun tool(tool: Tool<*, *>) {
            tools += tool
        }

        internal fun build(): ToolStage = ToolStage(tools.toList())
    }
}

class ToolRegistry private constructor(val stages: List<ToolStage>) {
    val tools: List<Tool<*, *>>
        get() = stages.flatMap { it.tools }

    /**
     * Returns the first stage containing the tool and throws NoSuchElementException when none
     * does; a tool added to two stages is reported in the earlier one.
     */
    fun stageOf(tool: Tool<*, *>): ToolStage = stages.first { tool in it.tools }

    class Builder {
        private val stages = mutableListOf<ToolStage>()

        fun stage(block: ToolStage.Builder.() -> Unit) {
            stages += ToolStage.Builder().apply(block).build()
        }

        internal fun build(): ToolRegistry = ToolRegistry(stages.toList())
    }

    companion object {
        operator fun invoke(block: Builder.() -> Unit): ToolRegistry = Builder().apply(block).build()
    }
}
