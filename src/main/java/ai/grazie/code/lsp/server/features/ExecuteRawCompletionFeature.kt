/*
 * Wraps one raw completion request as a suspendable function object. When invoked, it builds a raw
 * completion feature from the client, the task, the JVM language provider and the strategy's
 * context collector. It then executes that feature at the stored file and offset and returns the
 * completion text, which may be null. The whole run is timed under the label "Completion" through
 * BaseCompletionHandler's logger.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.TaskAiRawCompletionFeatureBase
import ai.grazie.code.files.jvm.JVMLanguageProvider
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

internal class ExecuteRawCompletionFeature(
    private val completionClient: SuspendableAPIGatewayClient,
    private val task: AiCompletionTask<Path>,
    private val strategy: LegacyContextCollectionStrategy<Path>,
    private val file: Path,
    private val offset: Int
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? =
        BaseCompletionHandler.logger.withTimer<String?>({ "Completion" }) {
            TaskAiRawCompletionFeatureBase(
                completionClient,
                task,
                JVMLanguageProvider,
                strategy::contexts
            ).execute(file, offset)
        }
}
