/*
 * Uses the file path itself as the document and reads the text fresh from disk on each call; any
 * IOException, including undecodable UTF-8, gives null.
 */
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.DocumentProvider
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

object JVMDocumentProvider : DocumentProvider<Path, Path> {
    override suspend fun document(path: Path): Path = path

    override suspend fun text(document: Path): CharSequence? =
        try { Files.readString(document) } catch (_: IOException) { null }
}
