/*
 * Wraps a ConnectableDataService so that dataframe explanation and chart generation run through
 * the shared withErrorHandling helper. Both take DefaultDataframeOnlyParams and return a
 * streaming-response future. connect passes straight through.
 */
package ai.grazie.code.lsp.server.services.delegate

import ai.grazie.code.lsp.server.features.BaseStreamingResponse
import ai.grazie.code.lsp.server.features.ConnectableDataService
import ai.grazie.code.lsp.server.features.DefaultDataframeOnlyParams
import ai.grazie.code.lsp.server.server.LanguageServer
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.services.LanguageClient

/**
 * Decorator wrapper that adds error handling around ConnectableDataService calls.
 */
class ErrorHandlingDataDecorator(
  private val delegate: ConnectableDataService
) : BaseErrorHandlingDecorator(), ConnectableDataService {

  override fun explainDataframe(params: DefaultDataframeOnlyParams): CompletableFuture<BaseStreamingResponse> {
    return withErrorHandling { delegate.explainDataframe(params) }
  }

  override fun generateChart(params: DefaultDataframeOnlyParams): CompletableFuture<BaseStreamingResponse> {
    return withErrorHandling { delegate.generateChart(params) }
  }

  /**
   * The server argument is dropped and null is accepted; only the client reaches the delegate, and
   * nothing here is wrapped.
   */
  override fun connect(client: LanguageClient, server: LanguageServer?) {
    delegate.connect(client)
  }
}

/**
 * Extension function that wraps any ConnectableDataService with error handling.
 */
fun ConnectableDataService.withErrorHandling(): ConnectableDataService {
  // Each call yields a new decorator around the receiver.
  return ErrorHandlingDataDecorator(this)
}
