/*
 * Supplies the Python parts of AI code completion to the shared completion handler base. One part
 * is a case factory that checks completions for errors with a Python parser. The other builds a
 * one-line or multi-line Python task, depending on the request. Both tasks get the same document,
 * workspace and file-system providers. The workspace provider is built from the workspace folders
 * at the moment the task is made.
 */
package ai.grazie.code.lsp.server.languages.python

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.python.PythonAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.python.PythonAiOneLineCompletionTask
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.BaseCompletionHandler
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.completion.CompletionCaseFactory
import ai.grazie.code.lsp.server.services.CodeEngineWorkspaceService
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder

import java.nio.file.Path
import ai.grazie.code.lsp.server.features.completion.DefaultCheckErrorsCompletionCaseFactory
import fleet.com.jetbrains.python.PythonPsiParser

internal class PythonCompletionHandler(clients: Clients) : BaseCompletionHandler(
    clients,
    LanguageSet.Completion.Jet.python,
) {
    override fun getCompletionCaseFactory(): CompletionCaseFactory = getPythonCompletionCaseFactory()

    override fun createCompletionTask(
        encoder: StarCoderTextEncoder,
        isMultiline: Boolean,
    ): AiCompletionTask<Path> = with(encoder) {
        // A new workspace provider is made on each call, so a task sees the workspace folders as
        // they are when it is created.
        if (isMultiline) {
            PythonAiMultiLineCompletionTask(
                LSPDocumentProvider,
                JVMWorkspaceProvider(CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
                JVMFileSystemProvider.Select,
                encoder
            )
        } else {
            PythonAiOneLineCompletionTask(
                LSPDocumentProvider,
                JVMWorkspaceProvider(CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
                JVMFileSystemProvider.Select,
                encoder
            )
        }
    }
}

/**
 * Top-level so it can be used outside the handler too; the parser is handed over as a lambda,
 * leaving it to the factory when a PythonPsiParser gets made.
 */
internal fun getPythonCompletionCaseFactory(): CompletionCaseFactory =
    DefaultCheckErrorsCompletionCaseFactory { PythonPsiParser() }
