/*
 * Answers LSP completion and inline-completion requests by running an AI completion task on the
 * requested file. Both entry points return a failed future when no completion client is available.
 * Otherwise they load the StarCoder encoder and the file contents, turn the LSP position into a
 * character offset, and pick a multi-line or one-line task with isSuitableForMultiline. They then
 * build a directory-based context strategy with a 50 ms timeout and block until the request
 * finishes. The inline path also builds a completion case in parallel and uses it to turn the raw
 * response into insert text and a range.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.toDocumentPosition
import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.toLspPosition
import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import ai.grazie.code.features.common.cli.completion.context.legacyDirectoryStrategy
import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiOneLineCompletionTask
import ai.grazie.code.features.completion.tasks.TaskAiRawCompletionFeatureBase
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.StarCoderLoader
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.completion.CompletionCaseFactory
import ai.grazie.code.lsp.server.features.completion.DefaultCompletionCaseFactory
import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService
import ai.grazie.code.lsp.server.services.CodeEngineWorkspaceService
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import kotlin.time.Duration.Companion.milliseconds
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionList
import org.eclipse.lsp4j.CompletionParams
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * Open so that subclasses can replace the completion case factory and the task choice.
 * pathsToIgnore is passed unchanged to every context strategy built here, and null is the default.
 */
open class BaseCompletionHandler(
    private val clients: Clients,
    private val languageSet: LanguageSet,
    private val pathsToIgnore: Regex? = null
) : DocumentCompletionHandler {

    companion object {
        internal val logger: MPPLogger = LoggerFactory.create(BaseCompletionHandler::class.qualifiedName!!)
    }

    /**
     * Every step runs under runBlocking on the calling thread, so the returned future is already
     * complete when it is returned. The result is a single CompletionItem whose label is the raw
     * completion text.
     */
    override fun completion(params: CompletionParams): CompletableFuture<Either<List<CompletionItem>, CompletionList>> {
        // A null client from get() becomes a failed future carrying "Unauthorized", so nothing is
        // thrown to the caller.
        val completionClient = clients.completionClient.get() ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))
        // The encoder is loaded again on every request; nothing here caches it.
        val encoder = runBlocking { StarCoderTextEncoder.load(StarCoderLoader) }

        val file = params.textDocument.uri.resolveAsURItoPath()
        val fileActualContents = runBlocking(block = ReadFileActualContents(file))
        // The offset is computed against the same text that is checked for multi-line suitability,
        // so both refer to one snapshot of the file.
        val offset = Documents.toOffset(params.position.toDocumentPosition(), fileActualContents)
        val isSuitableForMultiline = isSuitableForMultiline(fileActualContents, offset)
        val completionTask = createCompletionTask(encoder, isSuitableForMultiline).also {
            logger.info(MultilineSuitabilityLogMessage(isSuitableForMultiline))
        }
        // A new strategy is built for each request, and gathering context is capped at 50 ms.
        val completionContextStrategy = languageSet.legacyDirectoryStrategy(pathsToIgnore = pathsToIgnore, timeout = 50.milliseconds)
        val completionFeature =
            TaskAiRawCompletionFeatureBase(completionClient, completionTask, JVMLanguageProvider) { path, offset ->
                completionContextStrategy.contexts(path, offset)
            }

        val completionResult = runBlocking {
            logger.withTimer({ "Completion" }) {
                completionFeature.execute(file, offset)
            }
        }

        // orEmpty turns a null result into an item with an empty label instead of a failure.
        return CompletableFuture.completedFuture(Either.forLeft(listOf(CompletionItem(completionResult.orEmpty()))))
    }

    override fun inlineCompletion(params: InlineCompletionParams): CompletableFuture<Either<List<InlineCompletionItem>, InlineCompletionList>> {
        val completionClient = clients.completionClient.get() ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))
        val encoder = runBlocking(block = LoadStarCoderEncoder())

        val file = params.textDocument.uri.resolveAsURItoPath()
        val fileActualContents = runBlocking(block = ReadFileActualContents(file))
        val offset = Documents.toOffset(params.position.toDocumentPosition(), fileActualContents)
        val isSuitableForMultiline = isSuitableForMultiline(fileActualContents, offset)
        val completionTask = createCompletionTask(encoder, isSuitableForMultiline).also {
            logger.info(MultilineSuitabilityLogMessage(isSuitableForMultiline))
        }
        val completionContextStrategy = languageSet.legacyDirectoryStrategy(pathsToIgnore = pathsToIgnore, timeout = 50.milliseconds)

        val completionCaseFactory = getCompletionCaseFactory()
        // Case creation and feature execution both use supplyAsync with no executor, so they run
        // concurrently on the common fork-join pool. The offset is widened to Long for the
        // factory.
        val completionCaseFuture = CompletableFuture.supplyAsync { completionCaseFactory.createCompletionCase(fileActualContents, offset.toLong()) }
        val featureFuture = CompletableFuture.supplyAsync {
            runBlocking(
                block = ExecuteRawCompletionFeature(
                    completionClient, completionTask, completionContextStrategy, file, offset
                )
            )
        }

        // Each get() blocks, so the wait lasts as long as the slower task. An exception in either
        // task is rethrown here as an ExecutionException.
        val completionCase = completionCaseFuture.get()
        val completionResponse = featureFuture.get()

        // With no response, the completion case goes unused and the client receives one item with
        // empty text and no range.
        if (completionResponse == null) {
            return CompletableFuture.completedFuture(Either.forLeft(listOf(InlineCompletionItem(""))))
        }

        val postprocessingStartTime = System.nanoTime()
        val completionResult = completionCase.createCompletionItem(completionResponse)
        // The case reports Long offsets, which are narrowed with toInt and mapped back to LSP
        // positions using the same file snapshot as the request.
        val insertRange = Range(
            Documents.toPosition(completionResult.insertRangeStart.toInt(), fileActualContents).toLspPosition(),
            Documents.toPosition(completionResult.insertRangeEnd.toInt(), fileActualContents).toLspPosition()
        )
        // Integer division truncates nanoseconds to whole milliseconds, so 2,700,000 ns logs as 2.
        // The span covers only item creation and range conversion.
        val postprocessingWallTimeMs = (System.nanoTime() - postprocessingStartTime) / 1000000

        logger.logCompletionPostprocessing(completionResult, completionResponse, postprocessingWallTimeMs)

        return CompletableFuture.completedFuture(
            Either.forLeft(
                listOf(
                    InlineCompletionItem(
                        completionResult.insertText.toString(),
                        range = insertRange
                    )
                )
            )
        )
    }

    /**
     * Override hook; by default a new DefaultCompletionCaseFactory is created for each inline
     * request.
     */
    protected open fun getCompletionCaseFactory(): CompletionCaseFactory = DefaultCompletionCaseFactory()

    /**
     * Both branches pass identical arguments, so only the task class differs. A new
     * JVMWorkspaceProvider is built from the current workspace folders on every call.
     */
    open fun createCompletionTask(encoder: StarCoderTextEncoder, isMultiline: Boolean): AiCompletionTask<Path> {
        return if (isMultiline) {
            JetAllAiMultiLineCompletionTask(
                document = LSPDocumentProvider,
                workspace = JVMWorkspaceProvider(CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
                fs = JVMFileSystemProvider.Select,
                encoder = encoder,
                languageSet = languageSet
            )
        } else {
            JetAllAiOneLineCompletionTask(
                document = LSPDocumentProvider,
                workspace = JVMWorkspaceProvider(CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
                fs = JVMFileSystemProvider.Select,
                encoder = encoder,
                languageSet = languageSet
            )
        }
    }
}
