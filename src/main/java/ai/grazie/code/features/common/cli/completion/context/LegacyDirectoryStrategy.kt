/*
 * Turns the whole text of nearby files into completion context. From the current file's parent
 * directory it walks the tree breadth-first, so files in shallower directories come out before
 * deeper ones. It skips the current file, files of other languages and anything the ignore pattern
 * matches. Listing and reading run on the IO dispatcher, and `contexts` uses the reported
 * softTimeout to cut the flow short.
 */
package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.charsByPath
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Whole files of the receiver's languages from the current file's directory and its subdirectories, nearest first.
 * [pathsToIgnore] is matched against paths relative to that directory, `/`-separated, directories ending with `/`.
 */
fun LanguageSet.legacyDirectoryStrategy(pathsToIgnore: Regex?, timeout: Duration): LegacyContextCollectionStrategy<Path> =
    object : LegacyContextCollectionStrategy<Path> {
        override val softTimeout: Duration = timeout

        override fun collect(path: Path, offset: Int): Flow<CollectedContext<Path>> = flow {
            // A path without a parent yields an empty flow.
            val directory = JVMFileSystemProvider.Select.parent(path) ?: return@flow
            val directories = ArrayDeque(listOf(directory))
            while (directories.isNotEmpty()) {
                for (child in JVMFileSystemProvider.Select.list(directories.removeFirst())) {
                    // Paths are made relative to the starting directory, not to the one being
                    // listed, so a pattern sees e.g. `src/build/Foo.kt` rather than `Foo.kt`.
                    val relativePath = directory.relativize(child).invariantSeparatorsPathString
                    if (JVMFileSystemProvider.Select.isDirectory(child)) {
                        // The trailing slash lets patterns ending in `/` match the directory
                        // itself; a null pattern ignores nothing, because null != true.
                        if (pathsToIgnore?.containsMatchIn("$relativePath/") != true) directories.add(child)
                    } else if (child != path && pathsToIgnore?.containsMatchIn(relativePath) != true &&
                        JVMLanguageProvider.language(child) in this@legacyDirectoryStrategy
                    ) {
                        // A file with no readable text is skipped and the walk goes on.
                        val text = JVMDocumentProvider.charsByPath(child) ?: continue
                        emit(CollectedContext(child, text.toString(), DIRECTORY_ORIGIN, fileContextType))
                    }
                }
            }
        }.flowOn(Dispatchers.IO)
    }

private const val DIRECTORY_ORIGIN = "directory"

private val fileContextType = ContextType("file", "File")
