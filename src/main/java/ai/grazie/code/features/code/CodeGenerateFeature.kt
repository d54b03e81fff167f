/*
 * Generates code at an offset in a file through the code-generate task, sending the text before
 * and after the offset along with the instructions.
 */
package ai.grazie.code.features.code

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.model.task.SuspendableTasksService
import kotlinx.coroutines.flow.Flow

class CodeGenerateFeature<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    languageProvider: LanguageProvider<Path>,
    tasks: SuspendableTasksService,
) : CodeTaskFeature<Path, Document>(documentProvider, languageProvider, tasks) {
    fun generate(instructions: String, file: Path, offset: Int): Flow<String> = execute("code-generate", file) {
        // For 'abcd' and offset 1, prefix is 'a' and suffix 'bcd'; an offset outside 0..length
        // throws.
        mapOf("prefix" to it.substring(0, offset), "suffix" to it.substring(offset), "instructions" to instructions)
    }
}
