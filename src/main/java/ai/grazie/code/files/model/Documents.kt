/*
 * Converts between zero-based line/column positions and char offsets within a text, and reads a
 * path's text in one call. Documents only forwards to the top-level extensions.
 */
package ai.grazie.code.files.model

object Documents {
    fun toOffset(position: DocumentProvider.Position, text: CharSequence): Int = position.toOffset(text)

    fun toPosition(offset: Int, text: CharSequence): DocumentProvider.Position = offset.toPosition(text)

    suspend fun <Path> charsByPath(provider: DocumentProvider<Path, *>, path: Path): CharSequence? = provider.charsByPath(path)
}

suspend fun <Path, Document> DocumentProvider<Path, Document>.charsByPath(path: Path): CharSequence? = text(document(path))

/**
 * Each of the first `line` lines moves offset past its `\n`. If the text has fewer lines than
 * that, the text length is returned.
 */
fun DocumentProvider.Position.toOffset(text: CharSequence): Int {
    var offset = 0
    repeat(line) {
        val lineEnd = text.indexOf('\n', offset)
        if (lineEnd < 0) return text.length
        offset = lineEnd + 1
    }
    val lineEnd = text.indexOf('\n', offset).let { if (it < 0) text.length else it }
    // The column is clamped to its line. In `ab\ncd`, (1, 5) gives 5, the end of `cd`, and (1, -1)
    // gives 3.
    return (offset + column).coerceIn(offset, lineEnd)
}

fun Int.toPosition(text: CharSequence): DocumentProvider.Position {
    // The offset is clamped to the text. The line start is just after the last `\n` before offset,
    // and the line number is the count of `\n` before that start. For example, offset 4 in
    // `ab\ncd` gives (1, 1).
    val offset = coerceIn(0, text.length)
    val lineStart = text.lastIndexOf('\n', offset - 1) + 1
    val line = (0 until lineStart).count { text[it] == '\n' }
    return DocumentProvider.Position(line, offset - lineStart)
}
