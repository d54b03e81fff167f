// Stand-in for the Grazie NLP StarCoder tokenizer (ai.grazie.nlp.encoder.starcoder): no registry serves its vocabulary,
// so text is split into word, number, space and punctuation tokens; the loader gives the model's context size.
package ai.grazie.nlp.encoder.starcoder

class StarCoderTextEncoder private constructor(val maxTokens: Int) {
    interface Loader {
        suspend fun maxTokens(): Int
    }

    /** The tokens of [text] in order; joined they give [text] back. */
    fun tokenize(text: CharSequence): List<String> = token.findAll(text).map { it.value }.toList()

    companion object {
        private val token = Regex("""[\p{L}_][\p{L}\p{N}_]*|\p{N}+|\s+|[^\p{L}\p{N}_\s]""")

        suspend fun load(loader: Loader): StarCoderTextEncoder = StarCoderTextEncoder(loader.maxTokens())
    }
}
