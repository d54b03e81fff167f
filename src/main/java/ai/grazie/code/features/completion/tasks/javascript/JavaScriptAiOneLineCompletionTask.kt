/*
 * Single-line completion for JavaScript sources, using the shared one-line recipe, which sends the
 * code-completion-one-line task and keeps the first line of the answer.
 */
package ai.grazie.code.features.completion.tasks.javascript

import ai.grazie.code.features.completion.tasks.JetAllAiOneLineCompletionTask
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder

/**
 * The javaScript completion language set decides which files this task accepts.
 */
class JavaScriptAiOneLineCompletionTask<Path>(
    document: DocumentProvider<Path, *>,
    workspace: WorkspaceProvider<Path>,
    fs: FileSystemProvider.Select<Path>,
    encoder: StarCoderTextEncoder,
) : JetAllAiOneLineCompletionTask<Path>(document, workspace, fs, encoder, LanguageSet.Completion.Jet.javaScript)
