/*
 * Decides whether a completion offset suits a multiline suggestion by comparing indents, parses
 * Java, Python or Kotlin text into a syntax tree, and logs the response before and after
 * completion postprocessing.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.lsp.server.features.completion.CompletionResult
import ai.grazie.utils.mpp.MPPLogger
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PythonPsiParser
import fleet.org.jetbrains.kotlin.KotlinPsiParser

const val TEXT_DOCUMENT_PREFIX = "textDocument"
const val TEXT_DOCUMENT_IS_AT_COMPLETABLE_POSITION = "isAtCompletablePosition"

val PARSEABLE_LANGUAGES = LanguageSet.of(Language.python, Language.kotlin, Language.java)

fun isSuitableForMultiline(fileContents: CharSequence, offset: Int): Boolean {
    // The rest of the current line must be blank
    val lineStartIndex = (0..<offset).reversed().takeWhile { !"\r\n".contains(fileContents[it]) }.lastOrNull()
    val linePrefix = lineStartIndex?.let { fileContents.subSequence(it, offset).toString() } ?: ""
    val suffix = fileContents.subSequence(offset, fileContents.length).toString()
    if (suffix.lineSequence().firstOrNull()?.isNotBlank() == true) return false

    // The current indent must be greater than the next non-blank line's indent
    val tabSize = 4
    val currentLineIndent = getLineIndentSize(linePrefix, tabSize)
    val nextNonBlankLineIndent = suffix.lineSequence().firstOrNull { it.isNotBlank() }?.let { getLineIndentSize(it, tabSize) }
    // With a tab counted as 4 columns, a current line indented 8 over a next line indented 4
    // passes. Equal indents fail, and having no later non-blank line passes.
    if (nextNonBlankLineIndent != null && currentLineIndent <= nextNonBlankLineIndent) return false
    return true
}

/**
 * Only leading spaces and tabs count, so a tab followed by two spaces gives 6.
 */
private fun getLineIndentSize(s: String, tabSize: Int): Int = s
    .takeWhile { it == ' ' || it == '\t' }
    .fold(0) { indent, c -> indent + (if (c == ' ') 1 else tabSize) }

fun parseIntoAst(text: String, language: Language): SyntaxNode {
    return when (language) {
        // Any other language throws IllegalStateException; only the three in PARSEABLE_LANGUAGES
        // are handled.
        Language.java -> JavaPsiParser().parse2(text)
        Language.python -> PythonPsiParser().parse2(text)
        Language.kotlin -> KotlinPsiParser().parse2(text)
        else -> error("Unsupported for parsing language: $language")
    }
}

internal fun MPPLogger.logCompletionPostprocessing(
    completionResult: CompletionResult,
    completionResponse: String,
    elapsedTimeMs: Long
) = info {
    "\n== Completion postprocessing ==\n" +
        "Elapsed Postprocessing Time: ${elapsedTimeMs}ms\n" +
        "Strategy: ${completionResult.strategy}\n" +
        "Response from AI (from a new line):\n$completionResponse\n" +
        "Response after postprocessing (from a new line):\n${completionResult.insertText}"
}
