package ai.grazie.code.lsp.server.features

internal class BaseCompletionHandlerCompletionTaskClosure1x1(private val isMultiline: Boolean) : () -> String {
    override fun invoke(): String = "isSuitableForMultiline: $isMultiline"
}
