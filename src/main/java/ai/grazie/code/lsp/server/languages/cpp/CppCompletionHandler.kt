/*
 * Chooses the AI completion task for C++ requests. A multi-line request gets the generic
 * multi-line task tagged with the C++ language set, and any other request gets the C++ one-line
 * task. Both tasks read documents through LSPDocumentProvider and files through the Select
 * provider, and both share the caller's encoder.
 */
package ai.grazie.code.lsp.server.languages.cpp

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.cpp.CppAiOneLineCompletionTask
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.BaseCompletionHandler
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.services.CodeEngineWorkspaceService
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import java.nio.file.Path

class CppCompletionHandler(clients: Clients) : BaseCompletionHandler(clients, LanguageSet.Completion.Jet.CPP) {
    override fun createCompletionTask(
        encoder: StarCoderTextEncoder,
        isMultiline: Boolean,
    ): AiCompletionTask<Path> {
        return if (isMultiline) JetAllAiMultiLineCompletionTask(
            LSPDocumentProvider,
            JVMWorkspaceProvider(CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
            JVMFileSystemProvider.Select,
            encoder,
            LanguageSet.Completion.Jet.CPP,
        )
        else CppAiOneLineCompletionTask(
            LSPDocumentProvider,
            JVMWorkspaceProvider(CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
            JVMFileSystemProvider.Select,
            encoder
        )
    }
}
