/*
 * Pairs a file with a character offset, converting it into a document position against text
 * supplied by the caller.
 */
package ai.grazie.code.insight.model

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.toPosition

data class SourcePosition<Path>(val path: Path, val offset: Int) {
    fun toPosition(text: CharSequence): DocumentProvider.Position = offset.toPosition(text)
}
