package ai.grazie.code.lsp.server.features.completion

internal class BaseCompletionCaseReplaceEndOfLineCompletionsClosure(
    private val codeToInsert: CharSequence,
    private val receiver: BaseCompletionCase,
    private val replacementLength: Long,
) : suspend SequenceScope<Pair<CharSequence, Any?>>.() -> Unit {
    // Sequence yields are only allowed on a scope receiver, so the body is kept as a receiver lambda
    private val body: suspend SequenceScope<Pair<CharSequence, Any?>>.() -> Unit = {
        yield(codeToInsert to receiver.replaceCompletion(codeToInsert, replacementLength))
    }

    override suspend fun invoke(scope: SequenceScope<Pair<CharSequence, Any?>>) {
        body(scope)
    }
}
