/*
 * Wraps an EnrichedTextDocumentService and forwards every call to the wrapped instance. Calls that
 * return a future (symbols, completion, inline completion, definition, completable-position
 * checks, code actions) run inside the withErrorHandling block inherited from
 * BaseErrorHandlingDecorator. Document notifications, index building and language-service
 * registration go straight to the delegate with no wrapper. The extension functions at the end
 * build the decorators, so callers can write service.withErrorHandling() on either service type.
 */
package ai.grazie.code.lsp.server.services.delegate

import ai.grazie.code.files.model.Language
import ai.grazie.code.lsp.server.features.EnrichedTextDocumentService
import ai.grazie.code.lsp.server.features.InlineCompletionItem
import ai.grazie.code.lsp.server.features.InlineCompletionList
import ai.grazie.code.lsp.server.features.InlineCompletionParams
import ai.grazie.code.lsp.server.features.IsAtCompletablePositionParams
import ai.grazie.code.lsp.server.features.TextDocumentServiceV318
import ai.grazie.code.lsp.server.services.LanguageService
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionList
import org.eclipse.lsp4j.CompletionParams
import org.eclipse.lsp4j.DefinitionParams
import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.DidCloseTextDocumentParams
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.DidSaveTextDocumentParams
import org.eclipse.lsp4j.DocumentSymbol
import org.eclipse.lsp4j.DocumentSymbolParams
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.SymbolInformation
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * Adds no fields beyond the delegate, and each override wraps or forwards exactly one delegate
 * call, so a change in behaviour belongs in the delegate or the base class.
 */
internal class ErrorHandlingTextDocumentDecorator(private val delegate: EnrichedTextDocumentService) :
    BaseErrorHandlingDecorator(), EnrichedTextDocumentService {
    override fun documentSymbol(params: DocumentSymbolParams) : CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> =
        withErrorHandling { delegate.documentSymbol(params) }

    override fun completion(position: CompletionParams?) : CompletableFuture<Either<List<CompletionItem>, CompletionList>> =
        withErrorHandling { delegate.completion(position) }

    override fun inlineCompletion(params: InlineCompletionParams) : CompletableFuture<Either<List<InlineCompletionItem>, InlineCompletionList>> =
        withErrorHandling { delegate.inlineCompletion(params) }

    override fun definition(params: DefinitionParams) : CompletableFuture<Either<List<Location>, List<LocationLink>>> =
        withErrorHandling { delegate.definition(params) }

    /**
     * Notifications return Unit and are not wrapped, so anything the delegate throws here reaches
     * the caller unchanged.
     */
    override fun didOpen(params: DidOpenTextDocumentParams?) {
        delegate.didOpen(params)
    }

    override fun didChange(params: DidChangeTextDocumentParams?) {
        delegate.didChange(params)
    }

    override fun didClose(params: DidCloseTextDocumentParams?) {
        delegate.didClose(params)
    }

    override fun didSave(params: DidSaveTextDocumentParams?) {
        delegate.didSave(params)
    }

    /**
     * The return type is inferred from the withErrorHandling call rather than written out, so a
     * change to that wrapper's signature changes this override's type too.
     */
    override fun isAtCompletablePosition(params: IsAtCompletablePositionParams) =
        withErrorHandling { delegate.isAtCompletablePosition(params) }

    /**
     * Like the did* notifications, this is called directly, so a failure while building the index
     * reaches the caller.
     */
    override fun buildSymbolIndex(workspaceFolder: WorkspaceFolder) {
        delegate.buildSymbolIndex(workspaceFolder)
    }

    override fun addLanguageService(language: Language, service: LanguageService) {
        delegate.addLanguageService(language, service)
    }

    /**
     * The future may be null by this signature, and a null params value is passed on as it is.
     */
    override fun codeAction(params: CodeActionParams?): CompletableFuture<MutableList<Either<Command, CodeAction>>>? =
        withErrorHandling { delegate.codeAction(params) }

}

/**
 * The receiver's declared type picks the overload: an EnrichedTextDocumentService gets the full
 * decorator.
 */
internal fun EnrichedTextDocumentService.withErrorHandling() = ErrorHandlingTextDocumentDecorator(this)

/**
 * A TextDocumentServiceV318 gets the smaller decorator, which wraps only inlineCompletion.
 */
internal fun TextDocumentServiceV318.withErrorHandling() = ErrorHandlingTextDocumentV318Decorator(this)
