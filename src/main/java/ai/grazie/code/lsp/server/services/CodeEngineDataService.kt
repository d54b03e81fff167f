/*
 * Serves dataframe explanation and chart generation to an LSP client as streaming requests. A
 * streaming tasks client is built from the shared Clients at construction and rebuilt on each auth
 * or server change; while it is null, requests fail with "Unauthorized". Each request gets a fresh
 * UUID and launches a coroutine, cancellable by that UUID, which streams task output to the client
 * under streamingMethod. The UUID is returned at once so the client can match the later output.
 * connect must run before any launched coroutine reads the lateinit client.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.BaseStreamingResponse
import ai.grazie.code.lsp.server.features.CancellableCoroutineManager
import ai.grazie.code.lsp.server.features.ConnectableDataService
import ai.grazie.code.lsp.server.features.DefaultDataframeOnlyParams
import ai.grazie.code.lsp.server.features.taskStreamToClient
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import ai.grazie.code.lsp.server.server.LanguageServer
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.library.v2.data.DataExplainDataframeTask
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger

import java.util.UUID
import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.services.LanguageClient

internal open class CodeEngineDataService(
    private val clients: Clients,
    private val coroutineManager: CancellableCoroutineManager
) : ConnectableDataService {
    internal val streamingMethod = "data/messageChunk"

    /**
     * Overwritten on every rebuild, so a get() that returns null clears it and later requests fail
     * as Unauthorized.
     */
    private var dataClient: SuspendableTasksService? = null
    private fun tryCreateFeatures() {
        this.dataClient = clients.dataClient.get()?.tasksWithStreamData()
    }

    init {
        tryCreateFeatures()
        // Recreate the data client whenever authentication or the server changes
        clients.authInfoProvider.subscribe { tryCreateFeatures() }
        clients.grazieServerProvider.subscribe { tryCreateFeatures() }
    }

    internal lateinit var client: LanguageClient
    override fun connect(client: LanguageClient, server: LanguageServer?) {
        this.client = client
    }

    override fun explainDataframe(params: DefaultDataframeOnlyParams): CompletableFuture<BaseStreamingResponse> {
        // Read once into a local, so a rebuild during the request cannot swap the client the
        // coroutine uses.
        val dataClient = dataClient ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))
        val uuid = UUID.randomUUID()
        val uuidAsString = uuid.toString()

        // The same UUID keys cancellation and, as a string, tags every streamed message and the
        // returned response.
        coroutineManager.launchCancellable(uuid) {
            val task = DataExplainDataframeTask.default(params.dataframeInfo)

            logger.withTimer({ "Data Explain Dataframe" }) {
                withStreamingErrorHandling(client, uuidAsString, streamingMethod) {
                    dataClient.execute(task).taskStreamToClient(uuidAsString, streamingMethod, client, false)
                }
            }
        }

        // Completes before the task runs and carries only the id; the launched coroutine delivers
        // the output separately.
        return CompletableFuture.completedFuture(BaseStreamingResponse(uuidAsString))
    }

    override fun generateChart(params: DefaultDataframeOnlyParams): CompletableFuture<BaseStreamingResponse> {
        val dataClient = dataClient ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))
        val uuid = UUID.randomUUID()
        val uuidAsString = uuid.toString()

        // Chart work is passed as an object built from the params, this service, the id string and
        // the local client snapshot.
        coroutineManager.launchCancellable(uuid, GenerateChartWithTimer(params, this, uuidAsString, dataClient))

        return CompletableFuture.completedFuture(BaseStreamingResponse(uuidAsString))
    }

    companion object {
        internal val logger: MPPLogger = LoggerFactory.create(CodeEngineDataService::class.qualifiedName!!)
    }
}
