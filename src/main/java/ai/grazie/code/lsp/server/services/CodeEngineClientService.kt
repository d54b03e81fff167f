package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.features.ClientRequester
import ai.grazie.code.lsp.server.features.CurrentCodeRequestParams
import ai.grazie.code.lsp.server.features.CurrentCodeRequestResult
import ai.grazie.code.lsp.server.features.CustomCallRequestParams
import ai.grazie.code.lsp.server.features.CustomCallRequestResult
import ai.grazie.code.lsp.server.features.FileRequestParams
import ai.grazie.code.lsp.server.features.FileRequestResult
import ai.grazie.code.lsp.server.features.ObjectRequestParams
import ai.grazie.code.lsp.server.features.ObjectRequestResult
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.jsonrpc.Endpoint

/**
 * Service that serves as an entry point to request additional data from the connected LSP client.
 * It acts as an intermediate layer which communicates with the client connection endpoint and
 * forwards custom CodeEngine protocol methods calls to it.
 *
 * Note that [clientEndpoint] must be initialized by calling [connect] with the actual [Endpoint].
 */
class CodeEngineClientService : ClientRequester {
  /**
   * The connection endpoint provided by the IDE client.
   */
  private lateinit var clientEndpoint: Endpoint

  /**
   * Connects this service to the actual client's endpoint.
   *
   * Must be called before any other interop with the client.
   *
   * @param clientEndpoint The [Endpoint] to use for communication with the client.
   */
  fun connect(clientEndpoint: Endpoint) {
    // May be called again, and later requests then go to the new endpoint. Any request made before
    // the first call throws UninitializedPropertyAccessException.
    this.clientEndpoint = clientEndpoint
  }

  // @formatter:off
  override fun getCurrentCode(params: CurrentCodeRequestParams): CompletableFuture<CurrentCodeRequestResult> =
      clientEndpoint.request("client/getCurrentCode", params) as? CompletableFuture<CurrentCodeRequestResult>
          ?: CompletableFuture.failedFuture(Exception("client/getCurrentCode request failed or returned unexpected result format"))

  /**
   * Because of type erasure, as? only checks that request returned a CompletableFuture. Its result
   * type is unchecked, so a wrong payload fails as ClassCastException where the value is used, not
   * here. The failed-future fallback covers other return values.
   */
  override fun getFile(params: FileRequestParams): CompletableFuture<FileRequestResult> =
      clientEndpoint.request("client/getFile", params) as? CompletableFuture<FileRequestResult>
          ?: CompletableFuture.failedFuture(Exception("client/getFile request failed or returned unexpected result format"))

  /**
   * Each method string is the JSON-RPC method sent to the client, so renaming it changes the
   * protocol.
   */
  override fun getObject(params: ObjectRequestParams): CompletableFuture<ObjectRequestResult> =
      clientEndpoint.request("client/getObject", params) as? CompletableFuture<ObjectRequestResult>
          ?: CompletableFuture.failedFuture(Exception("client/getObject request failed or returned unexpected result format"))

  override fun callCustomFunction(params: CustomCallRequestParams): CompletableFuture<CustomCallRequestResult> =
      clientEndpoint.request("client/callFunction", params) as? CompletableFuture<CustomCallRequestResult>
          ?: CompletableFuture.failedFuture(Exception("client/callFunction request failed or returned unexpected result format"))
  // @formatter:on
}
