/*
 * Yields candidate insertions cut from one code string, one for every prefix and suffix trim pair,
 * and the completion case scores each one. Used as a sequence builder block, it produces pairs of
 * trimmed text and quality in prefix-major order.
 */
package ai.grazie.code.lsp.server.features.completion

internal class TrimmedInsertionVariants<Q>(
    private val prefixTrims: List<Int>,
    private val suffixTrims: List<Int>,
    private val codeToInsert: CharSequence,
    private val completionCase: BaseCompletionCase<Q, *>,
) : suspend (SequenceScope<Pair<CharSequence, Q>>) -> Unit {
    // Sequence yields are only allowed on a scope receiver, so the body is kept as a receiver lambda
    private val body: suspend SequenceScope<Pair<CharSequence, Q>>.() -> Unit = {
        for (prefixTrim in prefixTrims) {
            for (suffixTrim in suffixTrims) {
                // Skips pairs that would give an empty or inverted range. A prefix of 3 with a
                // suffix of 3 is skipped, while 2 and 5 keep characters 2 through 4.
                if (prefixTrim >= suffixTrim) {
                    continue
                }

                val textToInsert: String = codeToInsert.subSequence(prefixTrim, suffixTrim).toString()
                // Scoring happens only when the sequence is pulled this far, so the consumer
                // controls how much work runs.
                val quality = completionCase.insertCompletion(textToInsert)
                yield(textToInsert to quality)
            }
        }
    }

    override suspend fun invoke(scope: SequenceScope<Pair<CharSequence, Q>>) {
        body(scope)
    }
}
