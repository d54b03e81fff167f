/*
 * Multi-line completion recipe: it sends the code-completion-multi-line task and keeps the model's
 * whole answer.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder

/** Completes the current line and the lines after it. */
open class JetAllAiMultiLineCompletionTask<Path>(
    document: DocumentProvider<Path, *>,
    workspace: WorkspaceProvider<Path>,
    fs: FileSystemProvider.Select<Path>,
    encoder: StarCoderTextEncoder,
    languageSet: LanguageSet,
) : AiCompletionTask<Path>(document, workspace, fs, encoder, languageSet) {
    override val id: String = "code-completion-multi-line"

    /**
     * Trailing whitespace and newlines are dropped, and an empty or whitespace-only answer yields
     * null, so no completion is offered.
     */
    override fun complete(answer: String): String? = answer.trimEnd().ifBlank { null }
}
