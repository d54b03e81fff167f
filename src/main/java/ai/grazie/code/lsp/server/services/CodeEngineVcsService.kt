/*
 * Serves the commit-message request over LSP. It keeps a commit-message feature built from the
 * current VCS client, and rebuilds it whenever the auth info or the server provider changes. Each
 * request starts a cancellable coroutine that generates the message from the modified repositories
 * and streams the chunks to the client under a fresh UUID. The request returns at once with that
 * UUID. connect must run before any request, because the coroutine reads client.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.features.vcs.VcsGenerateCommitMessageFeature
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.BaseStreamingResponse
import ai.grazie.code.lsp.server.features.CancellableCoroutineManager
import ai.grazie.code.lsp.server.features.ConnectableVcsService
import ai.grazie.code.lsp.server.features.GenerateCommitMessageParams
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import ai.grazie.code.lsp.server.server.LanguageServer
import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import ai.grazie.code.vcs.jvm.JVMGitDiffProvider
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.services.LanguageClient

internal open class CodeEngineVcsService(
    private val clients: Clients,
    private val coroutineManager: CancellableCoroutineManager,
) : ConnectableVcsService {
    internal lateinit var client: LanguageClient
    /**
     * Null while clients.vcsClient has no value; requests then fail at once with "Unauthorized".
     */
    private var commitMessageFeature: VcsGenerateCommitMessageFeature<Path, String>? = null

    init {
        tryCreateFeatures()
        // Rebuild on auth or server changes so the feature follows the current VCS client, or
        // becomes null when there is none.
        clients.authInfoProvider.subscribe { tryCreateFeatures() }
        clients.grazieServerProvider.subscribe { tryCreateFeatures() }
    }

    private fun tryCreateFeatures() {
        commitMessageFeature = clients.vcsClient.get()?.let {
            VcsGenerateCommitMessageFeature(
                JVMGitDiffProvider,
                it.tasksWithStreamData(),
            )
        }
    }

    override fun connect(client: LanguageClient, server: LanguageServer?) {
        this.client = client
    }

    override fun generateCommitMessage(params: GenerateCommitMessageParams): CompletableFuture<BaseStreamingResponse> {
        // The local snapshot allows the smart cast and keeps this request on one feature even if a
        // subscription replaces the field meanwhile.
        val commitMessageFeature = commitMessageFeature

        if (commitMessageFeature == null) {
            return CompletableFuture.failedFuture(Exception("Unauthorized"))
        }

        // One UUID ties together the cancellable job, the returned response and every streamed
        // chunk.
        val uuid = UUID.randomUUID()
        val uuidAsString = uuid.toString()

        coroutineManager.launchCancellable(uuid = uuid) {
            logger.withTimer({ "VCS Generate Commit Message" }) {
                withStreamingErrorHandling(client, uuidAsString, streamingMethod) {
                    val modifiedGitRepos = params.modifiedGitRepos.map { it.resolveAsURItoPath() }
                    // generate receives the resolved repository paths, an empty list and true; its
                    // flow of strings is forwarded to the client under streamingMethod.
                    val diffStringFlow =
                        commitMessageFeature.generate(modifiedGitRepos, emptyList(), true)
                    diffStringFlow.stringStreamToClient(
                        uuidAsString = uuidAsString,
                        streamingMethod = streamingMethod,
                        client = client,
                    )
                }
            }
        }

        // This completes before the coroutine finishes; the generated text arrives separately,
        // tagged with the same UUID.
        return CompletableFuture.completedFuture(
            BaseStreamingResponse(uuidAsString),
        )
    }

    /**
     * Method name used for both the streamed chunks and the error handling of this service.
     */
    internal val streamingMethod = "vcs/messageChunk"

    companion object {
        private val logger: MPPLogger = LoggerFactory.create(CodeEngineVcsService::class.qualifiedName!!)
    }
}
