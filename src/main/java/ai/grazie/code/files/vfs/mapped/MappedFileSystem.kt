/*
 * Maps a sandbox of VirtualPaths onto one folder of the host: a virtual path's `/`-joined segments
 * are resolved under root. Each lookup, read or change first checks visibility against the
 * traversal filter. Reads, writes and listings go through visible, which throws
 * NoSuchElementException for a hidden path, while exists and isDirectory simply answer false.
 * Changing operations also pass through writable, which refuses the root itself. Host access is
 * split between select for lookup and listing, read for content, and write for changes.
 */
package ai.grazie.code.files.vfs.mapped

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.vfs.VirtualPath

object MappedFileSystem {
    /**
     * The tree under the host's [root], seen through [VirtualPath]s: only what [filter] accepts exists,
     * and a path is visible only when all its parent folders are.
     */
    class ReadWrite<Path>(
        val root: Path,
        private val filter: TraversalFilter,
        private val select: FileSystemProvider.Select<Path>,
        private val read: FileSystemProvider.Read<Path>,
        private val write: FileSystemProvider.Write<Path>,
    ) : FileSystemProvider.ReadWrite<VirtualPath> {
        /**
         * The root becomes the empty relative string. A null answer from the host provider throws
         * IllegalStateException.
         */
        fun toHostPath(path: VirtualPath): Path =
            checkNotNull(select.fromRelativeString(root, path.relative)) { "No host path for $path" }

        /**
         * Ancestors are always asked about as folders, and the path itself with its kind taken
         * from the host. For example, for a/b/C.kt the filter sees "a" and "a/b" as folders, then
         * "a/b/C.kt" with select.isDirectory of the host file. The root needs no check.
         */
        private suspend fun isVisible(path: VirtualPath): Boolean {
            val segments = path.segments
            if (segments.isEmpty()) return true
            for (i in 1 until segments.size) {
                if (!filter.accepts(segments.take(i).joinToString("/"), true)) return false
            }
            return filter.accepts(path.relative, select.isDirectory(toHostPath(path)))
        }

        private suspend fun visible(path: VirtualPath): Path {
            // A hidden path is reported as absent, not as filtered, so callers cannot tell the two
            // apart.
            if (!isVisible(path)) throw NoSuchElementException("No such file or folder: $path")
            return toHostPath(path)
        }

        /**
         * The && short-circuits, so a hidden path answers false without asking select.exists.
         */
        override suspend fun exists(path: VirtualPath): Boolean = isVisible(path) && select.exists(toHostPath(path))

        override suspend fun isDirectory(path: VirtualPath): Boolean = isVisible(path) && select.isDirectory(toHostPath(path))

        /**
         * Only the directory itself needs the full ancestor check. Each child's ancestors are the
         * visible directory's, so filtering the child's own relative path is enough.
         */
        override suspend fun list(directory: VirtualPath): List<VirtualPath> =
            select.list(visible(directory)).mapNotNull { child ->
                directory.resolve(select.name(child)).takeIf { filter.accepts(it.relative, select.isDirectory(child)) }
            }

        override fun parent(path: VirtualPath): VirtualPath? = path.parent

        override fun name(path: VirtualPath): String = path.name

        /**
         * Joining and reparsing lets `..` climb out of directory but never above the root. For
         * example, /src with "../A.kt" gives /A.kt, while a climb past the root makes parse throw
         * IllegalArgumentException. This never returns null.
         */
        override fun fromRelativeString(directory: VirtualPath, relative: String): VirtualPath? =
            VirtualPath.parse("$directory/$relative")

        override suspend fun readText(path: VirtualPath): String = read.readText(visible(path))

        override suspend fun size(path: VirtualPath): Long = read.size(visible(path))

        override suspend fun writeText(path: VirtualPath, text: String) = write.writeText(writable(path), text)

        override suspend fun createDirectories(path: VirtualPath) = write.createDirectories(writable(path))

        override suspend fun delete(path: VirtualPath) = write.delete(writable(path))

        /**
         * Arguments are evaluated in order, so the source is checked first, and a hidden source or
         * target fails before write.move runs.
         */
        override suspend fun move(source: VirtualPath, target: VirtualPath) = write.move(writable(source), writable(target))

        private suspend fun writable(path: VirtualPath): Path {
            // The root maps to the host root folder itself, so it cannot be written, deleted or
            // moved; attempting this throws IllegalArgumentException.
            require(path != VirtualPath.ROOT) { "The sandbox root cannot be changed" }
            return visible(path)
        }

        override fun toPathString(path: VirtualPath): String = path.toString()

        override fun fromPathString(path: String): VirtualPath = VirtualPath.parse(path)
    }
}
