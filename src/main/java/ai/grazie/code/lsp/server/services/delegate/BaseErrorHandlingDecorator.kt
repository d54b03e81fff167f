package ai.grazie.code.lsp.server.services.delegate

import ai.grazie.code.lsp.server.features.withFailedFutureErrorHandling
import java.util.concurrent.CompletableFuture

/**
 * Base class for error handling decorators.
 * Provides common error handling methods for wrapping service calls.
 */
abstract class BaseErrorHandlingDecorator {
  
  /**
   * Executes an action with error handling wrapper.
   *
   * @param action The action to execute with error handling
   * @return CompletableFuture with error handling applied
   */
  protected fun <T : Any> withErrorHandling(action: () -> CompletableFuture<T>): CompletableFuture<T> {
    // The action is handed over uninvoked, so the shared helper decides when it runs and how a
    // failure becomes the returned future.
    return withFailedFutureErrorHandling(action)
  }
}
