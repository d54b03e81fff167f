package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import kotlinx.coroutines.flow.toList

/**
 * A completion recipe for the files of [languages]: a fill-in-the-middle call of the Grazie task [id] whose `prefix` holds
 * the collected contexts (the most relevant nearest to the file) and the text before the offset, each behind a
 * `<filename>` header, and whose `suffix` holds the text after it, all within the encoder's token budget.
 */
abstract class AiCompletionTask<Path>(
    private val document: DocumentProvider<Path, *>,
    private val workspace: WorkspaceProvider<Path>,
    private val fs: FileSystemProvider.Select<Path>,
    private val encoder: StarCoderTextEncoder,
    val languages: LanguageSet,
) {
    /**
     * The Grazie task called, e.g. "code-completion-one-line".
     */
    protected abstract val id: String

    /** The completion inserted at the offset, from the task's [answer]; `null` when it gives none. */
    abstract fun complete(answer: String): String?

    suspend fun call(file: Path, offset: Int, language: Language, contexts: List<CollectedContext<Path>>): TaskCall? {
        // An unreadable file gives no call.
        val text = Documents.charsByPath(document, file) ?: return null
        val roots = workspace.workspaceRoots().toList()
        // At most a quarter of `maxTokens` goes to the text after the offset, e.g. 512 of 2048.
        val suffix = encoder.tokenize(text.subSequence(offset, text.length)).take(encoder.maxTokens / 4)
        // At most half goes to the text before the offset, keeping the tokens nearest to it. The
        // header comes on top of that half.
        val prefix = encoder.tokenize(header(file, roots)) + encoder.tokenize(text.subSequence(0, offset)).takeLast(encoder.maxTokens / 2)
        // The remainder is for contexts, e.g. 2048 - 1030 - 512 = 506 tokens.
        var budget = encoder.maxTokens - prefix.size - suffix.size
        val contextTexts = buildList {
            for (context in contexts) {
                // Contexts arrive most relevant first, so the least relevant are the ones cut.
                if (budget <= 0) break
                // The last context that fits is cut to the remaining budget, header included.
                val tokens = encoder.tokenize(header(context.file, roots) + context.text).take(budget)
                budget -= tokens.size
                // An added newline keeps the next header on its own line. It is not counted in the
                // budget.
                add(tokens.joinToString("").let { if (it.endsWith('\n')) it else it + '\n' })
            }
        }
        // Contexts are reversed so that the most relevant one sits just before the file's own
        // prefix.
        return TaskCall(
            id,
            mapOf(
                "prefix" to contextTexts.asReversed().joinToString("") + prefix.joinToString(""),
                "suffix" to suffix.joinToString(""),
                "language" to language.name,
            )
        )
    }

    /**
     * Path from the nearest workspace root, e.g. "src/Main.kt" for root/src/Main.kt. A file under
     * no root gets the names of all its ancestors.
     */
    private fun header(file: Path, roots: List<Path>): String {
        val names = mutableListOf<String>()
        var current: Path? = file
        while (current != null && current !in roots) {
            names += fs.name(current)
            current = fs.parent(current)
        }
        return "<filename>${names.asReversed().joinToString("/")}\n"
    }
}
