/*
 * Builds a read-write sandbox rooted at the folder of a `.gitignore` and filters every path
 * through that single file's rules, parsed once when the sandbox is made.
 */
package ai.grazie.code.files.sandbox.standard

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.filter.globToRegex
import ai.grazie.code.files.sandbox.FileSystemSandbox
import ai.grazie.code.files.vfs.mapped.MappedFileSystem

object GitignoreSandbox {
    /** A sandbox rooted at the folder of [gitignore] that hides `.git` and what the `.gitignore` rules exclude. */
    suspend fun <Path> sandbox(
        gitignore: Path,
        select: FileSystemProvider.Select<Path>,
        read: FileSystemProvider.Read<Path>,
        write: FileSystemProvider.Write<Path>,
    ): MappedFileSystem.ReadWrite<Path> = FileSystemSandbox.create(
        checkNotNull(select.parent(gitignore)) { "No folder holds $gitignore" },
        GitignoreFilter(read.readText(gitignore)),
        read,
        select,
        write,
    )

    /** The rules of one `.gitignore`: the last matching rule decides, `!` re-includes, a trailing `/` matches folders only. */
    private class GitignoreFilter(text: String) : TraversalFilter {
        // An anchored rule matches the whole relative path; other rules match only the last
        // segment.
        private class Rule(val regex: Regex, val negated: Boolean, val directoryOnly: Boolean, val anchored: Boolean)

        private val rules = text.lines().mapNotNull { line ->
            var pattern = line.trimEnd()
            /**
             * Trailing whitespace is trimmed first. Blank lines and `#` comment lines yield no
             * rule.
             */
            if (pattern.isEmpty() || pattern.startsWith("#")) return@mapNotNull null
            val negated = pattern.startsWith("!")
            /**
             * The leading backslash is dropped after `!` has been noted, so `\#x` and `\!x` match
             * those names literally.
             */
            pattern = pattern.removePrefix("!").removePrefix("\\")
            val directoryOnly = pattern.endsWith("/")
            pattern = pattern.trimEnd('/')
            /**
             * A `/` left after trimming the trailing one anchors the rule. `/build` and `docs/tmp`
             * match from the root, while `build` matches any segment with that name.
             */
            val anchored = '/' in pattern
            Rule(globToRegex(pattern.removePrefix("/")), negated, directoryOnly, anchored)
        }

        override fun accepts(relativePath: String, isDirectory: Boolean): Boolean {
            // `.git` and everything below it are hidden before any rule is checked.
            if (relativePath == ".git" || relativePath.startsWith(".git/")) return false
            val name = relativePath.substringAfterLast('/')
            var ignored = false
            for (rule in rules) {
                // Every rule is checked in order and the last match wins. For example, `*.log`
                // followed by `!keep.log` leaves `keep.log` visible.
                if (rule.directoryOnly && !isDirectory) continue
                if (rule.regex.matches(if (rule.anchored) relativePath else name)) ignored = !rule.negated
            }
            return !ignored
        }
    }
}
