/*
 * Supplies C# inline completion. The handler chooses between a multi-line and a one-line
 * completion task, and the shared case factory uses the C# parser to check bracket balance. Both
 * tasks are built from the LSP document provider, a workspace provider over the current workspace
 * folders, the selected file system provider and the caller's encoder.
 */
package ai.grazie.code.lsp.server.languages.csharp

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.csharp.CSharpAiOneLineCompletionTask
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.BaseCompletionHandler
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.completion.CompletionCaseFactory
import ai.grazie.code.lsp.server.features.completion.DefaultCheckBalanceCompletionCaseFactory
import ai.grazie.code.lsp.server.services.CodeEngineWorkspaceService
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder

import fleet.com.jetbrains.csharp.CSharpFleetParser
import fleet.com.jetbrains.csharp.parser.CSharpTokenType

import java.nio.file.Path

class CsharpCompletionHandler(clients: Clients) :
    BaseCompletionHandler(clients, LanguageSet.Completion.Jet.CSharp) {
        /**
         * The workspace folder set is read each time a task is created, so a later task sees
         * folders added since. Only the multi-line task is given the language set explicitly.
         */
        override fun createCompletionTask(encoder: StarCoderTextEncoder, isMultiline: Boolean): AiCompletionTask<Path> =
        if (isMultiline) JetAllAiMultiLineCompletionTask(
            LSPDocumentProvider,
            JVMWorkspaceProvider(CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
            JVMFileSystemProvider.Select,
            encoder,
            LanguageSet.Completion.Jet.CSharp
        )
        else CSharpAiOneLineCompletionTask(
            LSPDocumentProvider,
            JVMWorkspaceProvider(CodeEngineWorkspaceService.workspaceFoldersAsSetFiles),
            JVMFileSystemProvider.Select,
            encoder
        )

        override fun getCompletionCaseFactory(): CompletionCaseFactory = getCSharpCompletionCaseFactory()
    }

/**
 * The parser lambda creates a new CSharpFleetParser whenever the factory invokes it. balancePairs
 * maps each opening brace, parenthesis and bracket token to its matching closing token.
 */
internal fun getCSharpCompletionCaseFactory(): CompletionCaseFactory =
    DefaultCheckBalanceCompletionCaseFactory(
        parserFactory = { CSharpFleetParser() },
        balancePairs = mapOf(
            CSharpTokenType.LBRACE to CSharpTokenType.RBRACE,
            CSharpTokenType.LPARENTH to CSharpTokenType.RPARENTH,
            CSharpTokenType.LBRACKET to CSharpTokenType.RBRACKET,
        )
    )
