/*
 * Routes LSP text-document requests to per-language services and per-workspace symbol indexes.
 * Open, change and close notifications keep the text held by LSPDocumentProvider current, and
 * later requests read that text. Completion, inline completion and code actions first find the
 * file's language with getLanguage, then delegate to the LanguageService registered for it through
 * addLanguageService. Unsupported languages get empty results, while a supported language with no
 * registered service raises an error. Go-to-definition needs buildSymbolIndex to have run for the
 * document's workspace folder, and otherwise returns a placeholder location.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.features.resolve.MutableSymbolIndex
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.toOffset
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.lsp.server.features.CodeActionsHandler
import ai.grazie.code.lsp.server.features.EnrichedTextDocumentService
import ai.grazie.code.lsp.server.features.InlineCompletionItem
import ai.grazie.code.lsp.server.features.InlineCompletionList
import ai.grazie.code.lsp.server.features.InlineCompletionParams
import ai.grazie.code.lsp.server.features.IsAtCompletablePositionParams
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.PARSEABLE_LANGUAGES
import ai.grazie.code.lsp.server.features.charsByPath
import ai.grazie.code.lsp.server.features.parseIntoAst

import fleet.com.jetbrains.lang.syntax.leafByOffset

import java.net.URI
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.toList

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
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification

/**
 * Code actions are built by the injected handler, which receives the language's registered service
 * along with the request.
 */
open class CodeEngineTextDocumentService(private val codeActionsHandler: CodeActionsHandler) : EnrichedTextDocumentService {
    /**
     * Holds one service per language; registering a language a second time replaces the earlier
     * service.
     */
    private val languageServices: MutableMap<Language, LanguageService> = mutableMapOf()
    /**
     * Written only by buildSymbolIndex and read by definition, with lookups matched by
     * WorkspaceFolder equality.
     */
    private var symbolIndex: MutableMap<WorkspaceFolder, MutableSymbolIndex<Path>> = mutableMapOf()

    /**
     * Services must be registered before requests arrive, since the handlers treat a supported
     * language without an entry as an error.
     */
    override fun addLanguageService(language: Language, service: LanguageService) {
        languageServices[language] = service
    }

    override fun completion(params: CompletionParams): CompletableFuture<Either<List<CompletionItem>, CompletionList>> {
        val uri = params.textDocument.uri
        // A null language means the file is not in LanguageService.supportedLanguages, so the
        // reply is an empty left-side item list rather than a failure.
        val language = getLanguage(uri) ?: return CompletableFuture.completedFuture(Either.forLeft(listOf()))
        // This throws synchronously out of the request instead of returning a failed future.
        val service = languageServices[language] ?: error("No service for language: $language")
        return service.completionHandler.completion(params)
    }

    override fun inlineCompletion(params: InlineCompletionParams): CompletableFuture<Either<List<InlineCompletionItem>, InlineCompletionList>> {
        val uri = params.textDocument.uri
        val language = getLanguage(uri) ?: return CompletableFuture.completedFuture(Either.forLeft(listOf()))
        val service = languageServices[language] ?: error("No service for language: $language")
        return service.completionHandler.inlineCompletion(params)
    }

    @JsonNotification()
    override fun didOpen(params: DidOpenTextDocumentParams) {
        val uri = params.textDocument.uri
        // The URI string becomes a filesystem Path, so open-document state is keyed by path rather
        // than by the raw URI text.
        val file = uri.resolveAsURItoPath()
        LSPDocumentProvider.openDocument(file, params.textDocument.text)
    }

    @JsonNotification()
    override fun didChange(params: DidChangeTextDocumentParams) {
        val uri = params.textDocument.uri
        val file = uri.resolveAsURItoPath()
        // Changes run one at a time in list order, and each blocks until it finishes. Under the
        // LSP standard, each incremental change's range refers to the text produced by the changes
        // before it.
        for (change in params.contentChanges) {
            runBlocking(block = ApplyContentChange(change, file))
        }
    }

    @JsonNotification
    override fun didClose(params: DidCloseTextDocumentParams) {
        val uri = params.textDocument.uri
        val file = uri.resolveAsURItoPath()
        LSPDocumentProvider.closeDocument(file)
    }

    /**
     * Save notifications are accepted and ignored; document state comes only from open, change and
     * close.
     */
    @JsonNotification
    override fun didSave(params: DidSaveTextDocumentParams) {
    }

    @JsonNotification
    override fun codeAction(params: CodeActionParams?): CompletableFuture<List<Either<Command, CodeAction>>>? {
        // Any exception, including the missing-service error below, becomes a failed future
        // instead of escaping the call; a null params falls through to super.codeAction.
        return try {
            params?.let {
                val uri = params.textDocument.uri
                // return@let leaves only the let block, handing back an empty action list without
                // calling the handler.
                val language = getLanguage(uri) ?: return@let CompletableFuture.completedFuture(emptyList())
                val service = languageServices[language] ?: error("No service for language: $language")

                val actions = codeActionsHandler.codeActions(params, service)
                // Every action is wrapped on the right side as a CodeAction, and no Command
                // entries are produced.
                CompletableFuture.completedFuture(actions.map { Either.forRight<Command, CodeAction>(it) })
            } ?: super.codeAction(params)
        } catch (e: Exception) {
            CompletableFuture.failedFuture(e)
        }
    }

    private fun getLanguage(uri: String): Language? {
        val file = uri.resolveAsURItoPath()
        // FileLanguage is a suspending block run to completion on the calling thread; its result
        // is then filtered so that any language outside supportedLanguages yields null.
        val language = runBlocking(block = FileLanguage(file))
        return language.takeIf { it in LanguageService.supportedLanguages }
    }

    override fun buildSymbolIndex(workspaceFolder: WorkspaceFolder) {
        val uri = workspaceFolder.uri
        val root = uri.resolveAsURItoPath()

        // Building again for the same folder replaces its index with a fresh one rooted at the
        // folder's path.
        symbolIndex[workspaceFolder] = MutableSymbolIndex(
            root,
            LanguageService.supportSymbolCollectors,
            JVMFileSystemProvider.Select,
            JVMFileSystemProvider.Read,
            JVMLanguageProvider,
            JVMWorkspaceProvider(setOf(root))
        )
    }

    override fun definition(params: DefinitionParams): CompletableFuture<Either<List<Location>, List<LocationLink>>> {
        val documentUri = params.textDocument.uri
        // resolveWorkspaceFolder is an extension available only inside
        // CodeEngineWorkspaceService's scope, hence the with block.
        val workspaceFolder = with(CodeEngineWorkspaceService) { documentUri.resolveWorkspaceFolder() }
        val workspaceFolderSymbolIndex = symbolIndex[workspaceFolder]
        return runBlocking {
            if (workspaceFolderSymbolIndex == null) {
                // No index for this workspace yet: point at the start of the requested document
                CompletableFuture.completedFuture(Either.forLeft<List<Location>, List<LocationLink>>(
                    params.textDocument.uri.let { mutableListOf(Location(it, Range(Position(0, 0), Position(1, 0)))) }
                ))
            } else {
                // A new resolve provider is built on every request, over this workspace's index
                // and the open-document text.
                val provider = DummyResolveProvider(
                    workspaceFolderSymbolIndex,
                    LanguageService.supportedLocalResolveProviders,
                    JVMLanguageProvider,
                    LSPDocumentProvider,
                    LanguageService.supportedLanguages
                )
                val file = params.textDocument.uri.resolveAsURItoPath()
                // The current in-memory text is needed to turn the LSP line/character into an
                // absolute offset.
                val fileActualContents = runBlocking { LSPDocumentProvider.charsByPath(file) }
                // All resolved locations are collected with toList inside runBlocking, so the
                // reply waits for the whole flow to finish.
                val locationEntryPointResolvedStream = DefinitionLocationFlow(provider.resolve(
                    file,
                    params.position.toDocumentPosition().toOffset(fileActualContents)
                ))

                CompletableFuture.completedFuture(
                    Either.forLeft<List<Location>, List<LocationLink>>(
                        locationEntryPointResolvedStream.toList()
                    )
                )
            }
        }
    }

    /**
     * Answers from the characters around the caret. For example, "foo|" at the end of the text is
     * true, "a|b" is false, and "x.|)" falls through to isEdge.
     */
    override fun isAtCompletablePosition(params: IsAtCompletablePositionParams): CompletableFuture<Boolean> {
        val trueFuture = CompletableFuture.completedFuture(true)
        val falseFuture = CompletableFuture.completedFuture(false)

        val file = params.textDocument.uri.resolveAsURItoPath()
        val uri = params.textDocument.uri
        // Files in unsupported languages are never treated as completable.
        val language = getLanguage(uri) ?: return CompletableFuture.completedFuture(false)
        val fileActualContents = runBlocking(block = FileActualContents(file))
        val offset = params.position.toDocumentPosition().toOffset(fileActualContents)

        // Caret at the end of the text is completable, caret at its very start is not
        val nextCharacter = fileActualContents.getOrNull(offset) ?: return trueFuture
        val prevCharacter = fileActualContents.getOrNull(offset - 1) ?: return falseFuture

        val isLetterOrDigitOrUnderscore = nextCharacter.isLetterOrDigit() || nextCharacter == '_'
        // A caret directly before an identifier character sits inside or in front of a word, so it
        // is rejected before the whitespace checks.
        if (isLetterOrDigitOrUnderscore) return falseFuture

        // Whitespace on either side is enough; otherwise the syntax-leaf comparison decides.
        val isAtCompletablePosition = prevCharacter.isWhitespace() || nextCharacter.isWhitespace() ||
                isEdge(fileActualContents, offset.toLong(), language)

        return if (isAtCompletablePosition) {
            trueFuture
        } else {
            falseFuture
        }
    }

    // True when the caret lies between two different syntax leaves
    private fun isEdge(
        fileActualContents: String,
        offset: Long,
        language: Language
    ): Boolean {
        return if (language in PARSEABLE_LANGUAGES) {
            val parsedFile = parseIntoAst(fileActualContents, language)
            // At offset 0 there is no left leaf, and the resulting null differs from any right
            // leaf, so the check reports an edge.
            val leftToken = (offset - 1).takeIf { it >= 0 }?.let { parsedFile.leafByOffset(it) }
            val rightToken = parsedFile.leafByOffset(offset)
            // A caret inside a single token finds the same leaf on both sides and returns false.
            leftToken != rightToken
        } else {
            false
        }
    }

    companion object {
        /**
         * The LSP character field takes the document position's column unchanged.
         */
        fun DocumentProvider.Position.toLspPosition(): Position =
            Position(line, column)

        /**
         * Maps line to line and character to column; toOffset then resolves them against the
         * actual file text.
         */
        fun Position.toDocumentPosition(): DocumentProvider.Position = DocumentProvider.Position(this.line, this.character)

        /**
         * A malformed string throws URISyntaxException, and Path.of throws for URIs it cannot map
         * to an installed file system.
         */
        fun String.resolveAsURItoPath(): Path = URI(this).let { Path.of(it) }
    }
}
