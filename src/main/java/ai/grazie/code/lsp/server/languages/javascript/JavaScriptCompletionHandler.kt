/*
 * Supplies JavaScript code completion through two parts: a case factory that checks code with
 * JsxPsiParser, and a handler that chooses a multi-line or one-line AI task for each request.
 * Unlike the Java handler, it passes no ignored paths to BaseCompletionHandler. The base handler
 * calls the two overrides for the language-specific parts.
 */
package ai.grazie.code.lsp.server.languages.javascript

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.javascript.JavaScriptAiOneLineCompletionTask
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.BaseCompletionHandler
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.completion.CompletionCaseFactory
import ai.grazie.code.lsp.server.features.completion.DefaultCheckErrorsCompletionCaseFactory
import ai.grazie.code.lsp.server.services.CodeEngineWorkspaceService
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder

import fleet.com.intellij.javascript.JsxPsiParser

import java.nio.file.Path

/**
 * Each read returns a new factory, and its parserFactory lambda creates a fresh JsxPsiParser on
 * every invocation.
 */
val javaScriptCompletionCaseFactory: CompletionCaseFactory
    get() = DefaultCheckErrorsCompletionCaseFactory(
        parserFactory = { JsxPsiParser() },
    )

class JavaScriptCompletionHandler(clients: Clients) : BaseCompletionHandler(clients, LanguageSet.Completion.Jet.javaScript) {
    // The workspace folders are read each time a task is built. Only the multi-line task receives
    // the JavaScript language set, while the one-line task takes just the document provider,
    // workspace, file system and encoder.
    override fun createCompletionTask(
        encoder: StarCoderTextEncoder,
        isMultiline: Boolean
    ): AiCompletionTask<Path> = if (isMultiline) {
        JetAllAiMultiLineCompletionTask(
            LSPDocumentProvider,
            JVMWorkspaceProvider(sources = CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
            JVMFileSystemProvider.Select,
            encoder,
            LanguageSet.Completion.Jet.javaScript,
        )
    } else {
        JavaScriptAiOneLineCompletionTask(
            LSPDocumentProvider,
            JVMWorkspaceProvider(sources = CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
            JVMFileSystemProvider.Select,
            encoder
        )
    }

    override fun getCompletionCaseFactory(): CompletionCaseFactory = javaScriptCompletionCaseFactory
}
