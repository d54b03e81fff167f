/*
 * Implements the select, read and write parts of the file-system model over java.nio paths. Each
 * part is a stateless singleton, so the parts can be passed separately, as the sandbox factories
 * take them.
 */
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.FileSystemProvider
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import kotlin.io.path.createDirectories
import kotlin.io.path.deleteRecursively
import kotlin.io.path.exists
import kotlin.io.path.fileSize
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.readText
import kotlin.io.path.writeText

object JVMFileSystemProvider {
    object Select : FileSystemProvider.Select<Path> {
        override suspend fun exists(path: Path): Boolean = path.exists()

        override suspend fun isDirectory(path: Path): Boolean = path.isDirectory()

        /**
         * Entries are sorted by the natural ordering of Path, so listings and the tree walks built
         * on them come out in a stable order.
         */
        override suspend fun list(directory: Path): List<Path> = directory.listDirectoryEntries().sorted()

        override fun parent(path: Path): Path? = path.parent

        /**
         * A path with no name element, such as a file-system root, gives an empty name.
         */
        override fun name(path: Path): String = path.fileName?.toString().orEmpty()

        /**
         * This follows Path.resolve: an absolute string is returned as it is, and any other string
         * is appended to directory.
         */
        override fun fromRelativeString(directory: Path, relative: String): Path? = directory.resolve(relative)
    }

    object Read : FileSystemProvider.Read<Path> {
        override suspend fun readText(path: Path): String = path.readText()

        override suspend fun size(path: Path): Long = path.fileSize()
    }

    object Write : FileSystemProvider.Write<Path> {
        override suspend fun writeText(path: Path, text: String) {
            // Missing parent folders are created first, so writing into a new folder succeeds; an
            // existing file's text is replaced.
            path.parent?.createDirectories()
            path.writeText(text)
        }

        override suspend fun createDirectories(path: Path) {
            path.createDirectories()
        }

        /**
         * deleteRecursively removes a folder together with everything below it; it is experimental
         * API, which is why it needs the opt-in.
         */
        @OptIn(kotlin.io.path.ExperimentalPathApi::class)
        override suspend fun delete(path: Path) {
            path.deleteRecursively()
        }

        override suspend fun move(source: Path, target: Path) {
            // The target's parent is created and any existing target is replaced, so moving into a
            // new folder or onto an existing file succeeds.
            target.parent?.createDirectories()
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING)
        }
    }
}
