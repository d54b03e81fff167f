package ai.grazie.code.agents.core.tools

import com.google.gson.Gson

/** A callable offered to the model: [descriptor] tells the model how to call it, [execute] runs it on decoded [Args]. */
abstract class Tool<TArgs : Tool.Args, TResult : ToolResult>(
    val descriptor: ToolDescriptor,
    private val argsClass: Class<TArgs>,
) {
    val name: String
        get() = descriptor.name

    abstract suspend fun execute(args: TArgs): TResult

    /**
     * A blank string is read as `{}` because Gson returns null for empty input; malformed JSON
     * still throws, and callers report that to the model as text.
     */
    fun decodeArgs(json: String): TArgs = gson.fromJson(json.ifBlank { "{}" }, argsClass)

    @Suppress("UNCHECKED_CAST")
    suspend fun executeUnsafe(args: Args): TResult = execute(args as TArgs)

    interface Args

    object EmptyArgs : Args

    private companion object {
        val gson = Gson()
    }
}

interface ToolResult {
    fun toStringDefault(): String

    class Text(val text: String) : ToolResult {
        override fun toStringDefault(): String = text
    }

    interface ToMarkdown {
        fun toMarkdown(): String
    }
}
