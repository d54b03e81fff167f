/*
 * Suspend function object that, given a directory, returns the result of listDirectoryFiles for
 * it, using the read-only file system supplied at construction.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.features.common.completion.context.path.listDirectoryFiles
import ai.grazie.code.files.model.FileSystemProvider

internal class ListDirectoryFiles(
    private val fs: FileSystemProvider.ReadOnly<Any?>,
) : suspend (Any?) -> Any? {
    override suspend fun invoke(dir: Any?): Any? {
        return dir.listDirectoryFiles(fs)
    }
}
