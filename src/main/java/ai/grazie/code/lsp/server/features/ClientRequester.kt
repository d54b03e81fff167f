/*
 * Declares, through lsp4j's JSON-RPC annotations, the requests the server sends to the client
 * editor. The segment prefix and a method-name constant combine into each wire name, such as
 * client/getFile. Each call returns a future that completes when the client replies.
 */
package ai.grazie.code.lsp.server.features

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

// Grazie LSP requests
@JsonSegment(CLIENT_PREFIX)
public interface ClientRequester {
  /**
   * The wire name comes from the constant, so here it is client/getCurrentCode.
   */
  @JsonRequest(CLIENT_GET_CURRENT_CODE)
  public fun getCurrentCode(params: CurrentCodeRequestParams): CompletableFuture<CurrentCodeRequestResult>

  @JsonRequest(CLIENT_GET_FILE)
  public fun getFile(params: FileRequestParams): CompletableFuture<FileRequestResult>

  @JsonRequest(CLIENT_GET_OBJECT)
  public fun getObject(params: ObjectRequestParams): CompletableFuture<ObjectRequestResult>

  @JsonRequest(CLIENT_CALL_FUNCTION)
  public fun callCustomFunction(params: CustomCallRequestParams): CompletableFuture<CustomCallRequestResult>
}

// Methods implemented by the client editor.
public const val CLIENT_PREFIX: String = "client"

// Method names for the client
public const val CLIENT_GET_CURRENT_CODE: String = "getCurrentCode"
/**
 * Renaming any of these constants changes the wire method the client must implement.
 */
public const val CLIENT_GET_FILE: String = "getFile"
public const val CLIENT_GET_OBJECT: String = "getObject"
public const val CLIENT_CALL_FUNCTION: String = "callFunction"
