/*
 * Wraps a ConnectableVcsService so that commit-message generation runs through the
 * withErrorHandling block inherited from BaseErrorHandlingDecorator, while connect goes to the
 * delegate directly with no wrapper.
 */
package ai.grazie.code.lsp.server.services.delegate

import ai.grazie.code.lsp.server.features.BaseStreamingResponse
import ai.grazie.code.lsp.server.features.ConnectableVcsService
import ai.grazie.code.lsp.server.features.GenerateCommitMessageParams
import ai.grazie.code.lsp.server.server.LanguageServer
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.services.LanguageClient

internal class ErrorHandlingVcsDecorator(private val delegate: ConnectableVcsService) :
    BaseErrorHandlingDecorator(), ConnectableVcsService {
    override fun generateCommitMessage(params: GenerateCommitMessageParams): CompletableFuture<BaseStreamingResponse> =
        withErrorHandling { delegate.generateCommitMessage(params) }

    override fun connect(client: LanguageClient, server: LanguageServer?) {
        // The server argument is not forwarded; the delegate uses its default.
        delegate.connect(client)
    }
}

/**
 * Public, unlike the text-document builders, and it returns the interface type, so callers see
 * only ConnectableVcsService and not the internal decorator class.
 */
fun ConnectableVcsService.withErrorHandling(): ConnectableVcsService = ErrorHandlingVcsDecorator(this)
