/*
 * Wraps a ModelsHandler so that its chat() call runs inside the base class's withErrorHandling,
 * passing through the delegate's list of models.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.features.Model
import ai.grazie.code.lsp.server.features.ModelsHandler
import ai.grazie.code.lsp.server.services.delegate.BaseErrorHandlingDecorator
import java.util.concurrent.CompletableFuture

class ErrorHandlingModelsDecorator(private val delegate: ModelsHandler)
    : BaseErrorHandlingDecorator(), ModelsHandler {

    override fun chat(): CompletableFuture<List<Model>> {
        return withErrorHandling { delegate.chat() }
    }

}
