/*
 * Reaches text through two steps: a path is first resolved to a document, and then the document's
 * text is read. Edit declares text replacement with an optional range.
 */
package ai.grazie.code.files.model

interface DocumentProvider<Path, Document> {
    suspend fun document(path: Path): Document

    suspend fun text(document: Document): CharSequence?

    /** Zero-based line and column; the column counts chars. */
    data class Position(val line: Int, val column: Int)

    data class DocumentRange(val start: Position, val end: Position)

    interface Edit<Path, Document> {
        suspend fun setText(document: Document, text: String, range: DocumentRange? = null)
    }
}
