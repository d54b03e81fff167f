/*
 * Connects TypeScript to the shared completion handler by choosing a multi-line or one-line AI
 * completion task for each request and by supplying a case factory that parses with TxPsiParser.
 * Both tasks get the LSP document provider, a workspace provider built from the current workspace
 * folders, the file system provider and the given encoder. The case factory is exposed as a
 * top-level function so it can be used outside this handler.
 */
package ai.grazie.code.lsp.server.languages.typescript

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.typescript.TypeScriptAiOneLineCompletionTask
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.BaseCompletionHandler
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.completion.DefaultCheckErrorsCompletionCaseFactory
import ai.grazie.code.lsp.server.services.CodeEngineWorkspaceService
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import fleet.com.intellij.javascript.TxPsiParser

import java.nio.file.Path

class TypeScriptCompletionHandler(clients: Clients) : BaseCompletionHandler(clients, LanguageSet.Completion.Jet.typeScript) {
    /**
     * Builds a new task and a new workspace provider on every call, so the workspace folders are
     * read at the moment of the request.
     */
    override fun createCompletionTask(encoder: StarCoderTextEncoder, isMultiline: Boolean): AiCompletionTask<Path> =
        if (isMultiline)
            /**
             * The multi-line task is generic and needs the TypeScript language set passed in,
             * while the one-line task below is TypeScript-specific and takes no language argument.
             */
            JetAllAiMultiLineCompletionTask(
                LSPDocumentProvider,
                JVMWorkspaceProvider(CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
                JVMFileSystemProvider.Select,
                encoder,
                LanguageSet.Completion.Jet.typeScript
            )
        else
            TypeScriptAiOneLineCompletionTask(
                LSPDocumentProvider,
                JVMWorkspaceProvider(CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
                JVMFileSystemProvider.Select,
                encoder
            )

    override fun getCompletionCaseFactory(): DefaultCheckErrorsCompletionCaseFactory = getTypeScriptCompletionCaseFactory()
}

/**
 * The lambda builds a new TxPsiParser each time the factory calls it, rather than sharing one
 * parser.
 */
fun getTypeScriptCompletionCaseFactory(): DefaultCheckErrorsCompletionCaseFactory =
    DefaultCheckErrorsCompletionCaseFactory { TxPsiParser() }
