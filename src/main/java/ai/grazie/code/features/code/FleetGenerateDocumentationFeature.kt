/*
 * Feeds its base feature the parameters of the code-document task, computed from the file text the
 * base hands to the lambda.
 */
package ai.grazie.code.features.code

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.text.TextRange
import kotlinx.coroutines.flow.Flow

class FleetGenerateDocumentationFeature<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    languageProvider: LanguageProvider<Path>,
    tasks: SuspendableTasksService,
) : CodeTaskFeature<Path, Document>(documentProvider, languageProvider, tasks) {
    /** Sends the whole lines that [range] touches as the code of the declaration [id]. */
    fun generate(file: Path, range: TextRange, id: String): Flow<String> = execute("code-document", file) { text ->
        val start = text.lastIndexOf('\n', range.start - 1) + 1
        // Searching from endExclusive - 1 stops a range that ends just past a newline at its own
        // line: in "ab\ncd\nef" the range 3..6 gives "cd". With no later newline the line runs to
        // the end of the text.
        val end = text.indexOf('\n', maxOf(range.start, range.endExclusive - 1)).let { if (it < 0) text.length else it }
        mapOf("code" to text.substring(start, end), "name" to id)
    }
}
