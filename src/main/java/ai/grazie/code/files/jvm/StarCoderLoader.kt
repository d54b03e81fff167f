/*
 * Gives the StarCoder encoder its token limit as a constant, without loading or computing
 * anything.
 */
package ai.grazie.code.files.jvm

import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder

object StarCoderLoader : StarCoderTextEncoder.Loader {
    /** StarCoder's context window. */
    override suspend fun maxTokens(): Int = 8192
}
