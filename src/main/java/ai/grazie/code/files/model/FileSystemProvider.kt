/*
 * Splits file-system access into capability interfaces: navigation, reading, writing, and
 * converting paths to and from strings. These are combined into read-only and read-write views, so
 * each consumer asks only for what it uses.
 */
package ai.grazie.code.files.model

interface FileSystemProvider {
    interface Select<Path> {
        suspend fun exists(path: Path): Boolean

        suspend fun isDirectory(path: Path): Boolean

        suspend fun list(directory: Path): List<Path>

        /**
         * parent, name and fromRelativeString are not suspending, so they can be called outside
         * coroutines.
         */
        fun parent(path: Path): Path?

        fun name(path: Path): String

        fun fromRelativeString(directory: Path, relative: String): Path?
    }

    interface Read<Path> {
        suspend fun readText(path: Path): String

        suspend fun size(path: Path): Long
    }

    interface Write<Path> {
        suspend fun writeText(path: Path, text: String)

        suspend fun createDirectories(path: Path)

        suspend fun delete(path: Path)

        suspend fun move(source: Path, target: Path)
    }

    interface Serialization<Path> {
        fun toPathString(path: Path): String

        fun fromPathString(path: String): Path
    }

    /**
     * The read and search tools take ReadOnly, and the create and delete tools take ReadWrite.
     */
    interface ReadOnly<Path> : Select<Path>, Read<Path>, Serialization<Path>

    interface ReadWrite<Path> : ReadOnly<Path>, Write<Path>
}
