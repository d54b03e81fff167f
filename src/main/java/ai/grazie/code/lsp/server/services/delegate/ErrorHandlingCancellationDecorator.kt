package ai.grazie.code.lsp.server.services.delegate

import ai.grazie.code.lsp.server.features.CancelParams
import ai.grazie.code.lsp.server.features.CancellationHandler
import ai.grazie.code.lsp.server.features.CancellationResult
import java.util.concurrent.CompletableFuture

/**
 * Decorator wrapper that adds error handling around CancellationHandler calls.
 */
class ErrorHandlingCancellationDecorator(
  private val delegate: CancellationHandler
) : BaseErrorHandlingDecorator(), CancellationHandler {
  
  override fun cancelRequest(params: CancelParams): CompletableFuture<CancellationResult> {
    // The block form here is the withErrorHandling inherited from BaseErrorHandlingDecorator, not
    // the no-argument extension below, which only builds a wrapper.
    return withErrorHandling { delegate.cancelRequest(params) }
  }
}

/**
 * Extension function that wraps any CancellationHandler with error handling.
 */
fun CancellationHandler.withErrorHandling(): CancellationHandler {
  // A new decorator is created on every call, so wrapping an already wrapped handler nests a
  // second layer.
  return ErrorHandlingCancellationDecorator(this)
}
