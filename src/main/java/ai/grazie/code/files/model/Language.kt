/*
 * Entry names are matched case-insensitively by findByNameOrUnknown, and none is the answer for
 * any unknown name.
 */
package ai.grazie.code.files.model

@Suppress("EnumEntryName")
enum class Language {
    java,
    kotlin,
    python,
    CSharp,
    C,
    CPP,
    JavaScript,
    TypeScript,
    none;

    companion object {
        fun findByNameOrUnknown(name: String): Language =
            entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: none
    }
}
