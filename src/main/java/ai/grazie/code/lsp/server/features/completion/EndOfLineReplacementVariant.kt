package ai.grazie.code.lsp.server.features.completion

/**
 * Yields exactly one variant: the whole codeToInsert replacing replacementLength chars after the
 * cursor. Its quality is computed only when the sequence is pulled.
 */
internal class EndOfLineReplacementVariant<Q>(
    private val codeToInsert: CharSequence,
    private val completionCase: BaseCompletionCase<Q, *>,
    private val replacementLength: Long,
) : suspend (SequenceScope<Pair<CharSequence, Q>>) -> Unit {
    // Sequence yields are only allowed on a scope receiver, so the body is kept as a receiver lambda
    private val body: suspend SequenceScope<Pair<CharSequence, Q>>.() -> Unit = {
        yield(codeToInsert to completionCase.replaceCompletion(codeToInsert, replacementLength))
    }

    override suspend fun invoke(scope: SequenceScope<Pair<CharSequence, Q>>) {
        body(scope)
    }
}
