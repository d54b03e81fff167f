/*
 * Wires a JSON-RPC language server from default service implementations, all sharing one Clients
 * instance built from the auth, server-URL and task providers. Calling connect hands the client to
 * the client, chat, VCS, code and data services. Calling initialize then creates a service per
 * supported language, registers it with the text document and code services, and returns
 * capabilities that include a capability-to-languages map. Besides the standard text document and
 * workspace services, the @JsonDelegate getters expose the methods of the V318, VCS, chat, code,
 * data, models, cancellation and client services.
 */
package ai.grazie.code.lsp.server.server

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.CancellableCoroutineManager
import ai.grazie.code.lsp.server.features.CancellationHandler
import ai.grazie.code.lsp.server.features.ClientRequester
import ai.grazie.code.lsp.server.features.CodeActionsHandler
import ai.grazie.code.lsp.server.features.CodeEngineCodeActionsHandler
import ai.grazie.code.lsp.server.features.ConnectableChatService
import ai.grazie.code.lsp.server.features.ConnectableCodeService
import ai.grazie.code.lsp.server.features.ConnectableDataService
import ai.grazie.code.lsp.server.features.ConnectableVcsService
import ai.grazie.code.lsp.server.features.EnrichedTextDocumentService
import ai.grazie.code.lsp.server.features.ModelsHandler
import ai.grazie.code.lsp.server.features.TextDocumentServiceV318
import ai.grazie.code.lsp.server.services.CodeEngineCancellationService
import ai.grazie.code.lsp.server.services.CodeEngineChatService
import ai.grazie.code.lsp.server.services.CodeEngineClientService
import ai.grazie.code.lsp.server.services.CodeEngineCodeService
import ai.grazie.code.lsp.server.services.CodeEngineDataService
import ai.grazie.code.lsp.server.services.CodeEngineModelsService
import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService
import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentServiceV318
import ai.grazie.code.lsp.server.services.CodeEngineVcsService
import ai.grazie.code.lsp.server.services.CodeEngineWorkspaceService
import ai.grazie.code.lsp.server.services.LanguageService
import ai.grazie.code.lsp.server.services.delegate.withErrorHandling
import ai.grazie.code.lsp.server.services.withErrorHandling
import ai.grazie.model.task.SuspendableTasksService

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.CodeActionOptions
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.InitializeResult
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.TextDocumentSyncKind
import org.eclipse.lsp4j.jsonrpc.Endpoint
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate
import org.eclipse.lsp4j.services.LanguageClient

/**
 * Defaults depend on earlier parameters. Overriding authInfoProvider, grazieServerProvider or
 * tasksService only takes effect when clients is left at its default. The default
 * textDocumentServiceV318 delegates to whatever textDocumentService is passed. The VCS, chat,
 * code, data and cancellation services all receive the same CancellableCoroutineManager. Every
 * default service except the workspace and client services is wrapped withErrorHandling.
 */
open class LanguageServer(
    authInfoProvider: AuthInfoProvider = EnvironmentAuthInfoProvider,
    grazieServerProvider: GrazieServerProvider = StagingGrazieServerProvider,
    tasksService: SuspendableTasksService? = null,
    private val clients: Clients = Clients(
        authInfoProvider = authInfoProvider,
        grazieServerProvider = grazieServerProvider,
        tasksService = tasksService
    ),
    private val codeActionsHandler: CodeActionsHandler = CodeEngineCodeActionsHandler(),
    private val textDocumentService: EnrichedTextDocumentService =
        CodeEngineTextDocumentService(
            codeActionsHandler
        ).withErrorHandling(),
    @get:JsonDelegate
    val textDocumentServiceV318: TextDocumentServiceV318 =
        CodeEngineTextDocumentServiceV318(
            textDocumentService
        ).withErrorHandling(),
    private val workspaceService: CodeEngineWorkspaceService = CodeEngineWorkspaceService,
    @get:JsonDelegate
    val vcsService: ConnectableVcsService =
        CodeEngineVcsService(
            clients,
            CancellableCoroutineManager
        ).withErrorHandling(),
    @get:JsonDelegate
    val chatService: ConnectableChatService =
        CodeEngineChatService(
            clients,
            CancellableCoroutineManager
        ).withErrorHandling(),
    @get:JsonDelegate
    val codeService: ConnectableCodeService =
        CodeEngineCodeService(
            clients,
            CancellableCoroutineManager
        ).withErrorHandling(),
    @get:JsonDelegate
    val dataService: ConnectableDataService =
        CodeEngineDataService(
            clients,
            CancellableCoroutineManager
        ).withErrorHandling(),
    @get:JsonDelegate
    val modelsService: ModelsHandler =
        CodeEngineModelsService(
            clients
        ).withErrorHandling(),
    private val clientService: CodeEngineClientService = CodeEngineClientService(),
    @get:JsonDelegate
    val cancellationService: CancellationHandler =
        CodeEngineCancellationService(
            CancellableCoroutineManager
        ).withErrorHandling(),
) : org.eclipse.lsp4j.services.LanguageServer {
    // Stays null until connect runs.
    protected var client: LanguageClient? = null
    // A single mutable instance that setDefaultServerCapabilities fills in and initialize returns,
    // so a subclass can supply a preconfigured object.
    protected open val capabilities = ServerCapabilities()

    fun connect(client: LanguageClient) {
        this.client = client
        // Only an Endpoint client is passed to clientService; any other client leaves it
        // unconnected.
        if (client is Endpoint) {
            clientService.connect(client)
        }
        // Chat is the only service that also receives this server instance.
        chatService.connect(client, this)
        vcsService.connect(client)
        codeService.connect(client)
        dataService.connect(client)
    }

    override fun initialize(params: InitializeParams): CompletableFuture<InitializeResult> {
        // Language services must be registered first, because their capability map feeds the
        // experimental capabilities.
        val languageSpecificCapabilities = initializeLanguageServices()
        setDefaultServerCapabilities(languageSpecificCapabilities)
        // Each workspace folder is indexed for symbols; when workspaceFolders is null, nothing is
        // indexed.
        params.workspaceFolders?.forEach(textDocumentService::buildSymbolIndex)
        // A null folder list is stored as an empty list.
        workspaceService.setWorkspaceFolders(params.workspaceFolders.orEmpty())
        // The result is already complete, and it reuses the shared capabilities object rather than
        // a copy.
        return CompletableFuture.completedFuture(InitializeResult(capabilities))
    }

    // An override replaces all of these defaults unless it calls super.
    protected open fun setDefaultServerCapabilities(languageSpecificCapabilities: Map<String, Array<String>>) {
        // Each call replaces the whole experimental map instead of merging with it.
        capabilities.experimental = mutableMapOf(
            "vcsService" to true,
            "chatService" to true,
            "jb-language-specific" to languageSpecificCapabilities,
        )
        capabilities.definitionProvider = Either.forLeft(true)
        capabilities.textDocumentSync = Either.forLeft(TextDocumentSyncKind.Incremental)
        // The supported code action kinds come from the same codeActionsHandler the default text
        // document service was built with.
        capabilities.codeActionProvider = Either.forRight(CodeActionOptions(codeActionsHandler.capabilities()))
    }

    // Registers a service per supported language and maps each capability to the names of languages providing it.
    protected fun initializeLanguageServices(): Map<String, Array<String>> {
        // Example: if language A reports capability x and B reports x and y, the result is x to
        // [A, B], y to [B], and allLanguages to [A, B], with names in supportedLanguages order.
        return buildMap<String, MutableList<String>> {
            LanguageService.supportedLanguages.forEach { lang ->
                val service = LanguageService.createService(clients, lang)
                (service.capabilities() + "allLanguages").forEach { capability ->
                    getOrPut(capability) { mutableListOf() }.add(lang.name)
                }
                // The same service instance is shared by the text document and code services.
                textDocumentService.addLanguageService(lang, service)
                codeService.addLanguageService(lang, service)
            }
        }.mapValues { it.value.toTypedArray() }
    }

    // Returns an already-completed future with a null result.
    override fun shutdown(): CompletableFuture<Any> = CompletableFuture.completedFuture(null)

    override fun exit() {
    }

    // Besides being the standard getter, the @JsonDelegate annotation also routes the service's
    // extra request methods through JSON-RPC.
    @JsonDelegate
    override fun getTextDocumentService(): EnrichedTextDocumentService {
        return textDocumentService
    }

    override fun getWorkspaceService(): CodeEngineWorkspaceService {
        return workspaceService
    }

    // Exposes the client service's request methods over JSON-RPC through the ClientRequester
    // interface.
    @JsonDelegate
    fun getClientService(): ClientRequester {
        return clientService
    }
}

/**
 * Retrieves an array of string representations of the capabilities provided by the [LanguageService].
 *
 * @receiver [LanguageService] instance containing a set of capabilities.
 * @return An array of string values representing the capabilities.
 */
fun LanguageService.capabilities(): Array<String> = capabilities.map { it.value }.toTypedArray()
