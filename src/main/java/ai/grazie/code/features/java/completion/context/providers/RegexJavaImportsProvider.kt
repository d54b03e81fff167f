/*
 * Lists the imports of a Java source file by matching lines against a regex rather than parsing.
 * collectImports isolates the import block and passes each line to parseImportLine, which splits
 * it into a package path and a final name.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

class RegexJavaImportsProvider<Path, Document>(private val documentProvider: DocumentProvider<Path, Document>, private val languageProvider: LanguageProvider<Path>) : ImportsProvider<Path> {

    /**
     * Collects imports
     * To improve performance, traverses the document line by line until first non-comment, non-import line
     */
    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
        // A document that cannot be read yields an empty flow rather than an error.
        val documentText = documentProvider.charsByPath(file) ?: return emptyFlow()

        return flow {
            // Skips lines before the first import, tolerates blank and // lines afterwards, and
            // stops at the first other line.
            documentText.lineSequence()
                .dropWhile { !importDirectiveRegex.matches(it) }
                .map { it.trim().trim(';') }
                .takeWhile { it.isBlank() || it.startsWith("//") || importDirectiveRegex.matches(it) }
                .filterNot { it.isBlank() || it.startsWith("//") }
                .forEach { line ->
                    parseImportLine(line)?.let { importedName ->
                        emit(importedName)
                    }
                }
        }
    }

    override suspend fun isApplicable(path: Path): Boolean {
        return languageProvider.language(path) == Language.java
    }

    companion object {
        /**
         * Group 2 holds the name after import or import static, ending at a space or dollar sign.
         */
        private val importDirectiveRegex: Regex = Regex("^\\s*(import)\\s+(?:static\\s+)?([^ $]+)\\s*(?://.*)?")

        fun parseImportLine(line: String): ImportedQualifiedName? {
            val lineWithoutComments = line.substringBefore("//").trim().trimEnd(';')

            val result = importDirectiveRegex.find(lineWithoutComments) ?: return null

            val qualifiedName = result.groupValues[2]

            val parts = qualifiedName.split('.')
            // Empty segments, as in a..b, reject the line.
            if (parts.any { it.isEmpty() }) return null

            val name = parts.last()
            val source = parts.dropLast(1)

            // E.g. java.util.List gives source [java, util] and name List; a one-segment name like
            // Foo is rejected.
            if (source.isEmpty()) return null
            return ImportedQualifiedName(source, name, null)
        }
    }
}
