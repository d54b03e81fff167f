/*
 * Rewrites the code in a range of a file through the code-rewrite task, sending that range's text
 * with the instructions, while the base class adds the file's language.
 */
package ai.grazie.code.features.code

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.text.TextRange
import kotlinx.coroutines.flow.Flow

class CodeRewriteFeature<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    languageProvider: LanguageProvider<Path>,
    tasks: SuspendableTasksService,
) : CodeTaskFeature<Path, Document>(documentProvider, languageProvider, tasks) {
    fun generate(instructions: String, file: Path, range: TextRange): Flow<String> =
        execute("code-rewrite", file) { mapOf("code" to it.substring(range), "instructions" to instructions) }
}
