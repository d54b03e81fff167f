/*
 * Turns a flow of declarations into one collected-context entry for a file. The flow is drained
 * into a list, each declaration tree is flattened to text, and those texts are joined with
 * newlines.
 */
package ai.grazie.code.features.python.completion.context.providers

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.python.completion.context.extractor.PythonDeclarationsContextExtractor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList

suspend fun <Path : Any> Flow<PythonDeclarationsProvider.Declaration>.toCollectedContext(
    file: Path,
    origin: String
): CollectedContext<Path> {
    // Suspends until the flow completes; an empty flow gives empty text.
    val declarations = toList()

    // Each tree's text already ends with a newline, so joining with "\n" puts a blank line between
    // top-level declarations, e.g. "A\n\nB\n".
    return CollectedContext(file, declarations.joinToString("\n") { it.toText() }, origin, PythonDeclarationsContextExtractor.contextType)
}

/**
 * Walks depth-first, writing the parent before its children, so a class with methods m1 and m2
 * becomes "class\nm1\nm2\n".
 */
private fun PythonDeclarationsProvider.Declaration.appendTo(sb: StringBuilder) {
    sb.append(content).append('\n')

    children.forEach { it.appendTo(sb) }
}

private fun PythonDeclarationsProvider.Declaration.toText() = buildString { appendTo(this) }
