package ai.grazie.code.lsp.server.features

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents

import fleet.com.intellij.openapi.util.text.Strings

import java.net.URI
import java.nio.file.Path

import org.jetbrains.annotations.VisibleForTesting

/**
 * Provides both client and server with temporarily available
 * source code documents.
 *
 * In general it provides a map of document URIs to sequences
 * of chars, holding those documents content, as well as having
 * some functionality for convenient document navigation and text
 * retrieving.
 */
object LSPDocumentProvider : DocumentProvider<Path, Path> {
  /**
   * Keyed by the path's URI. Edit.setText modifies the builders in place, so the map holds the
   * current text of every open document.
   */
  private val documentMap: MutableMap<URI, StringBuilder> = mutableMapOf()

  override suspend fun document(path: Path): Path = path

  override suspend fun text(document: Path): CharSequence {
    val uri = document.toUri()
    // An open document is served from memory. Any other path is read from disk. Line separators
    // are normalized in both cases, so offsets computed on this text do not depend on the file's
    // original separators.
    return Strings.convertLineSeparators(documentMap[uri]?.toString() ?: java.nio.file.Files.readString(document))
  }

  @VisibleForTesting
  fun doExist(document: Path): Boolean {
    val uri = document.toUri()
    return documentMap.containsKey(uri)
  }

  fun openDocument(document: Path, text: String): Unit {
    val uri = document.toUri()
    // Opening an already open document replaces its previous content.
    documentMap[uri] = StringBuilder(text)
  }

  fun closeDocument(document: Path) {
    val uri = document.toUri()
    documentMap.remove(uri)
  }

  /**
   * Returns the first opened document whose file name contains [partialFileName].
   */
  fun resolvePartialFileName(partialFileName: String): URI? = documentMap.keys.firstOrNull { uri: URI ->
    uri.path.substringAfterLast("/").contains(partialFileName)
  }

  object Edit : DocumentProvider.Edit<Path, Path> {
    override suspend fun setText(document: Path, text: String, range: DocumentProvider.DocumentRange?) {
      val uri = document.toUri()
      // getValue throws for a document that was never opened, so edits only apply to open
      // documents.
      val content = documentMap.getValue(uri)
      // A null range means the whole text is replaced.
      if (range == null) {
        content.clear()
        content.append(text)
      }
      else {
        // Both offsets are resolved against the buffer before replace changes it.
        val startOffset = Documents.toOffset(range.start, content)
        val endOffset = Documents.toOffset(range.end, content)
        content.replace(startOffset, endOffset, text)
      }
    }
  }

  /**
   * A live view of the map's keys, not a snapshot. Later opens and closes show through it.
   */
  val openedFiles: Set<URI>
    get() = documentMap.keys

  @VisibleForTesting
  fun clear() {
    documentMap.clear()
  }
}

suspend fun LSPDocumentProvider.charsByPath(path: Path): CharSequence = text(document(path))

suspend fun LSPDocumentProvider.textByPath(path: Path): String = charsByPath(path).toString()
