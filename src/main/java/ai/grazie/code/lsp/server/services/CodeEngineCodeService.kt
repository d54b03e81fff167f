/*
 * Serves the code-assistant requests of a language server: documentation, rewrite, error finding,
 * generation, explanation and snippet conversion. Each request checks that its feature exists,
 * makes a random UUID, launches a cancellable job under that UUID through the coroutine manager
 * and answers with the UUID string, so the work itself runs after the reply. Features are built
 * only while the clients supply a code client, and are rebuilt whenever auth info or the server
 * provider changes. Documentation requests also need a language service registered through
 * addLanguageService, and client must be set by connect before anything reads it.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import ai.grazie.code.features.code.CodeConvertSnippetFeature
import ai.grazie.code.features.code.CodeExplainFeature
import ai.grazie.code.features.code.CodeFindErrorsFeature
import ai.grazie.code.features.code.CodeGenerateFeature
import ai.grazie.code.features.code.CodeRewriteFeature
import ai.grazie.code.features.code.FleetGenerateDocumentationFeature
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.BaseStreamingResponse
import ai.grazie.code.lsp.server.features.CancellableCoroutineManager
import ai.grazie.code.lsp.server.features.CodeConvertSnippetParams
import ai.grazie.code.lsp.server.features.CodeDocumentParams
import ai.grazie.code.lsp.server.features.CodeDocumentResponse
import ai.grazie.code.lsp.server.features.CodeExplainParams
import ai.grazie.code.lsp.server.features.CodeFindErrorsParams
import ai.grazie.code.lsp.server.features.CodeGenerateParams
import ai.grazie.code.lsp.server.features.CodeRewriteParams
import ai.grazie.code.lsp.server.features.CodeRewriteResponse
import ai.grazie.code.lsp.server.features.ConnectableCodeService
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.findReasonableModificationRange
import ai.grazie.code.lsp.server.features.toCETextRange
import ai.grazie.code.lsp.server.features.toLspRange
import ai.grazie.code.lsp.server.server.LanguageServer
import ai.grazie.utils.mpp.LoggerFactory
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.services.LanguageClient

class CodeEngineCodeService(
    private val clients: Clients,
    private val coroutineManager: CancellableCoroutineManager,
) : ConnectableCodeService {
    companion object {
        /**
         * qualifiedName is non-null for a named class like this one, so the !! does not throw.
         */
        internal val logger = LoggerFactory.create(CodeEngineCodeService::class.qualifiedName!!)
    }
    internal val streamingMethod = "code/messageChunk"

    /**
     * Each feature stays null while no code client is available. Every request method copies its
     * field into a local first, so a concurrent rebuild cannot swap or clear it partway through a
     * request.
     */
    private var codeDocumentFeature: FleetGenerateDocumentationFeature<Path, Path>? = null
    private var codeRewriteFeature: CodeRewriteFeature<Path, Path>? = null
    private var codeFindErrorsFeature: CodeFindErrorsFeature<Path, Path>? = null
    private var codeGenerateFeature: CodeGenerateFeature<Path, Path>? = null
    private var codeExplainFeature: CodeExplainFeature<Path, Path>? = null
    private var codeConvertSnippetFeature: CodeConvertSnippetFeature? = null

    /**
     * Only connect sets this. Reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var client: LanguageClient

    /**
     * Keyed by language. Adding a second service for the same language replaces the first.
     */
    private val languageServices: MutableMap<Language, LanguageService> = mutableMapOf()

    /**
     * Features are built once here. The two subscriptions rebuild all of them after any change to
     * auth info or server, so the service picks up a login or logout without being recreated.
     */
    init {
        tryCreateFeatures()

        clients.authInfoProvider.subscribe {
            tryCreateFeatures()
        }

        clients.grazieServerProvider.subscribe {
            tryCreateFeatures()
        }
    }

    /**
     * All six features are set together: either all built from the same code client or all
     * cleared. Request methods therefore fail with "Unauthorized" as a group. Each feature gets
     * its own tasksWithStreamData() result, and only the snippet converter is built without
     * document and language providers.
     */
    private fun tryCreateFeatures() {
        val codeClient = clients.codeClient.get()
        if (codeClient != null) {
            codeDocumentFeature = FleetGenerateDocumentationFeature(
                LSPDocumentProvider,
                JVMLanguageProvider,
                codeClient.tasksWithStreamData(),
            )

            codeRewriteFeature = CodeRewriteFeature(
                LSPDocumentProvider,
                JVMLanguageProvider,
                codeClient.tasksWithStreamData(),
            )

            codeFindErrorsFeature = CodeFindErrorsFeature(
                LSPDocumentProvider,
                JVMLanguageProvider,
                codeClient.tasksWithStreamData(),
            )

            codeGenerateFeature = CodeGenerateFeature(
                LSPDocumentProvider,
                JVMLanguageProvider,
                codeClient.tasksWithStreamData(),
            )

            codeExplainFeature = CodeExplainFeature(
                LSPDocumentProvider,
                JVMLanguageProvider,
                codeClient.tasksWithStreamData(),
            )

            codeConvertSnippetFeature = CodeConvertSnippetFeature(
                codeClient.tasksWithStreamData()
            )
        } else {
            codeDocumentFeature = null
            codeRewriteFeature = null
            codeFindErrorsFeature = null
            codeGenerateFeature = null
            codeExplainFeature = null
            codeConvertSnippetFeature = null
        }
    }

    /**
     * The server argument is ignored. A later call replaces the stored client.
     */
    override fun connect(client: LanguageClient, server: LanguageServer?) {
        this.client = client
    }

    override fun addLanguageService(language: Language, service: LanguageService) {
        languageServices[language] = service
    }

    /**
     * The checks run in a fixed order. A missing feature yields a failed future, but an
     * unsupported language or an unregistered service throws from this call itself instead of
     * failing the future.
     */
    override fun document(params: CodeDocumentParams): CompletableFuture<CodeDocumentResponse> {
        val codeDocumentFeature = this.codeDocumentFeature
            ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))

        val uuid = UUID.randomUUID()
        val uuidAsString = uuid.toString()
        // runBlocking holds the calling thread until the language is resolved.
        val language = runBlocking(block = DocumentLanguage(params))
        if (language !in LanguageService.supportedLanguages) {
            throw IllegalArgumentException("Unsupported file type: ${params.uri}")
        }
        val service = languageServices[language]
            ?: throw IllegalStateException("No service for language: $language")
        // The handler decides the target file, range, id and newline flag, then calls back to
        // launch the job. The job runs under the same UUID whose string the handler received, so
        // the id in the reply matches the running job. Whatever future the handler builds is
        // returned unchanged.
        return service.documentationSupportHandler.document(params, uuidAsString) { targetFile, range, id, addNewlineAfter ->
            coroutineManager.launchCancellable(
                uuid,
                DocumentWithTimer(
                    this@CodeEngineCodeService,
                    uuidAsString,
                    codeDocumentFeature,
                    targetFile,
                    range,
                    id,
                    addNewlineAfter,
                )
            )
        }
    }

    /**
     * Unlike document, this has no supported-language check. A missing language service only means
     * the selection is not widened.
     */
    override fun rewrite(params: CodeRewriteParams): CompletableFuture<CodeRewriteResponse> {
        val codeRewriteFeature = this.codeRewriteFeature
            ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))

        val uuid = UUID.randomUUID()
        val uuidAsString = uuid.toString()
        val language = runBlocking(block = RewriteLanguage(params))
        val service = languageServices[language]
        val targetFile = params.uri.resolveAsURItoPath()
        // The whole document text is read while the thread blocks. It is needed both to widen the
        // range and to convert between LSP and engine ranges.
        val documentText = runBlocking(block = RewriteDocumentText(targetFile))

        // For rewrites, widen the selection to a syntactically reasonable range when the language supports it
        val reasonableRange: Range = if (params.isRewrite) {
            // Widening happens only when isRewrite is true and the service has a syntax handler.
            // For example, when isRewrite is false, reasonableRange is exactly selectedRange.
            service?.syntaxHandler?.let {
                it.findReasonableModificationRange(params.selectedRange, documentText)
            } ?: params.selectedRange
        } else {
            params.selectedRange
        }
        // The job receives the engine-side range. The reply converts that same range back with
        // toLspRange, so the client learns which span will actually be replaced, which can differ
        // from its selection.
        val cetextRange = reasonableRange.toCETextRange(documentText)

        // The job is launched before the reply is built. It may therefore already be running when
        // the client receives the UUID.
        coroutineManager.launchCancellable(
            uuid,
            RewriteWithTimer(params, this, uuidAsString, codeRewriteFeature, cetextRange)
        )

        // The future completes at once, carrying only the UUID and the range; the rewrite results
        // are not in it.
        return CompletableFuture.completedFuture(
            CodeRewriteResponse(
                uuidAsString,
                cetextRange.toLspRange(documentText)
            )
        )
    }

    /**
     * Error finding follows the same pattern as generate and explain: there is no language or
     * range handling here, and the params go straight to the job. The reply holds only the UUID.
     */
    override fun findErrors(params: CodeFindErrorsParams): CompletableFuture<BaseStreamingResponse> {
        val codeFindErrorsFeature = this.codeFindErrorsFeature
            ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))

        val uuid = UUID.randomUUID()
        val uuidAsString = uuid.toString()

        coroutineManager.launchCancellable(
            uuid,
            FindErrorsWithTimer(params, this, uuidAsString, codeFindErrorsFeature)
        )

        return CompletableFuture.completedFuture(BaseStreamingResponse(uuidAsString))
    }

    override fun generate(params: CodeGenerateParams): CompletableFuture<BaseStreamingResponse> {
        val codeGenerateFeature = this.codeGenerateFeature
            ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))

        val uuid = UUID.randomUUID()
        val uuidAsString = uuid.toString()

        coroutineManager.launchCancellable(
            uuid,
            GenerateWithTimer(params, this, uuidAsString, codeGenerateFeature)
        )

        return CompletableFuture.completedFuture(BaseStreamingResponse(uuidAsString))
    }

    override fun explain(params: CodeExplainParams): CompletableFuture<BaseStreamingResponse> {
        val codeExplainFeature = this.codeExplainFeature
            ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))

        val uuid = UUID.randomUUID()
        val uuidAsString = uuid.toString()

        coroutineManager.launchCancellable(
            uuid,
            ExplainWithTimer(params, this, uuidAsString, codeExplainFeature)
        )

        return CompletableFuture.completedFuture(BaseStreamingResponse(uuidAsString))
    }

    override fun convertSnippet(params: CodeConvertSnippetParams): CompletableFuture<BaseStreamingResponse> {
        val codeConvertSnippetFeature = this.codeConvertSnippetFeature
            ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))

        val uuid = UUID.randomUUID()
        val uuidAsString = uuid.toString()

        // Unlike the other requests, the timing wrapper is applied inline inside the launched
        // lambda rather than through a dedicated WithTimer class. Cancelling the UUID therefore
        // cancels the timed conversion.
        coroutineManager.launchCancellable(uuid) {
            logger.withTimer(
                { "Code Convert Snippet" },
                ConvertSnippetStreamToClient(
                    this@CodeEngineCodeService,
                    uuidAsString,
                    codeConvertSnippetFeature,
                    params,
                )
            )
        }

        return CompletableFuture.completedFuture(BaseStreamingResponse(uuidAsString))
    }

    /**
     * Wraps the upstream flow in a new cold flow whose body is built from TrimStartingIndent.
     * Nothing runs until it is collected. As a member extension, it can be called only where this
     * service is the receiver.
     */
    internal fun Flow<String>.trimStartingIndent(): Flow<String> =
        flow(TrimStartingIndent(this))
}
