package ai.grazie.code.files.sandbox

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.vfs.mapped.MappedFileSystem

/**
 * [MappedFileSystem.ReadWrite] takes select before read, the reverse of [create], so the arguments
 * are reordered here.
 */
object FileSystemSandbox {
    /** A file system whose `/` is [root]: nothing above it can be reached, nothing [filter] refuses is seen. */
    fun <Path> create(
        root: Path,
        filter: TraversalFilter,
        read: FileSystemProvider.Read<Path>,
        select: FileSystemProvider.Select<Path>,
        write: FileSystemProvider.Write<Path>,
    ): MappedFileSystem.ReadWrite<Path> = MappedFileSystem.ReadWrite(root, filter, select, read, write)
}
