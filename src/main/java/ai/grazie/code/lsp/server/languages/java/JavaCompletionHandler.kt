/*
 * Supplies Java code completion to the language server through two parts: a case factory built on
 * a Java parser, and a handler that picks a multi-line or one-line AI completion task for each
 * request. The base handler receives the Java completion language set and javaPathsToIgnore. It
 * calls createCompletionTask and getCompletionCaseFactory for the Java-specific pieces.
 */
package ai.grazie.code.lsp.server.languages.java

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.java.JavaAiOneLineCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiMultiLineCompletionTask
import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.features.java.completion.context.javaPathsToIgnore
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

import java.nio.file.Path

/**
 * A getter with no backing field, so each read builds a new factory. Its parserFactory lambda
 * makes a fresh JavaPsiParser whenever the factory invokes it.
 */
val javaCompletionCaseFactory: CompletionCaseFactory
    get() = DefaultCheckErrorsCompletionCaseFactory(
        parserFactory = { JavaPsiParser() },
    )

class JavaCompletionHandler(clients: Clients) : BaseCompletionHandler(clients, LanguageSet.Completion.Jet.java, javaPathsToIgnore) {
    // Both branches read the workspace folders only when the task is built, so folders added later
    // reach only tasks created afterward. Only the multi-line task is given the language set.
    override fun createCompletionTask(
        encoder: StarCoderTextEncoder,
        isMultiline: Boolean
    ): AiCompletionTask<Path> = if (isMultiline) {
        JetAllAiMultiLineCompletionTask(
            LSPDocumentProvider,
            JVMWorkspaceProvider(sources = CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
            JVMFileSystemProvider.Select,
            encoder,
            LanguageSet.Completion.Jet.java
        )
    } else {
        JavaAiOneLineCompletionTask(
            LSPDocumentProvider,
            JVMWorkspaceProvider(sources = CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
            JVMFileSystemProvider.Select,
            encoder
        )
    }

    override fun getCompletionCaseFactory(): CompletionCaseFactory = javaCompletionCaseFactory
}
