/*
 * Picks a file's language from its lowercased extension alone and falls back to none when nothing
 * matches.
 */
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import java.nio.file.Path

object JVMLanguageProvider : LanguageProvider<Path> {
    /**
     * `h` counts as C, while `hpp` counts as CPP.
     */
    private val byExtension = mapOf(
        "java" to Language.java,
        "kt" to Language.kotlin, "kts" to Language.kotlin,
        "py" to Language.python,
        "cs" to Language.CSharp,
        "c" to Language.C, "h" to Language.C,
        "cpp" to Language.CPP, "cc" to Language.CPP, "cxx" to Language.CPP, "hpp" to Language.CPP,
        "js" to Language.JavaScript, "jsx" to Language.JavaScript, "mjs" to Language.JavaScript,
        "ts" to Language.TypeScript, "tsx" to Language.TypeScript,
    )

    /**
     * The text after the last dot is looked up, so `Main.KT` gives kotlin, `Makefile` (empty
     * extension) gives none and `a.tar.gz` (`gz`) gives none. A path with no file name gives a
     * null key and therefore none.
     */
    override suspend fun language(path: Path): Language =
        byExtension[path.fileName?.toString()?.substringAfterLast('.', "")?.lowercase()] ?: Language.none
}
