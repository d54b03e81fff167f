/*
 * Suspendable function object that loads a new StarCoder text encoder through StarCoderLoader on
 * every call, ignoring the scope argument.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.files.jvm.StarCoderLoader
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import kotlinx.coroutines.CoroutineScope

internal class LoadStarCoderEncoder : suspend (CoroutineScope) -> StarCoderTextEncoder {
    override suspend fun invoke(scope: CoroutineScope): StarCoderTextEncoder =
        StarCoderTextEncoder.load(StarCoderLoader)
}
