/*
 * Maps a path to its file's language; JVMLanguageProvider does this by extension.
 */
package ai.grazie.code.files.model

interface LanguageProvider<Path> {
    suspend fun language(path: Path): Language
}
