/*
 * Connects Kotlin code completion to the shared LSP completion base. The handler sets the Kotlin
 * language set and the paths to ignore. On request it builds a one-line or multi-line Kotlin AI
 * completion task from the LSP document provider, a JVM workspace over the current workspace
 * folders, the selected JVM file system and the caller's encoder. It also supplies a case factory
 * that checks errors with a Kotlin parser.
 */
package ai.grazie.code.lsp.server.languages.kotlin

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiOneLineCompletionTask
import ai.grazie.code.features.kotlin.completion.context.getKotlinPathsToIgnore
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
import fleet.org.jetbrains.kotlin.KotlinPsiParser

class KotlinCompletionHandler(
    clients: Clients
) : BaseCompletionHandler(
    clients = clients,
    languageSet = LanguageSet.Completion.Jet.kotlin,
    pathsToIgnore = getKotlinPathsToIgnore()
) {
    /**
     * A new task is built on every call, and the workspace folder set is read again each time.
     * Only isMultiline chooses the task type; both kinds get the same four arguments in the same
     * order.
     */
    override fun createCompletionTask(encoder: StarCoderTextEncoder, isMultiline: Boolean): AiCompletionTask<Path> =
        if (isMultiline)
            KotlinAiMultiLineCompletionTask(
                LSPDocumentProvider,
                JVMWorkspaceProvider(CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
                JVMFileSystemProvider.Select,
                encoder
            )
        else
            KotlinAiOneLineCompletionTask(LSPDocumentProvider, JVMWorkspaceProvider(CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
                JVMFileSystemProvider.Select,
                encoder)

    /**
     * Delegates to the top-level function so code outside this handler can get the same factory.
     */
    override fun getCompletionCaseFactory(): CompletionCaseFactory = getKotlinCompletionCaseFactory()
}

fun getKotlinCompletionCaseFactory(): CompletionCaseFactory {
    // Passes a lambda rather than one parser, so each time the lambda runs it gives a new
    // KotlinPsiParser.
    return DefaultCheckErrorsCompletionCaseFactory { KotlinPsiParser() }
}
