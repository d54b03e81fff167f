/*
 * Returns the dotted name from the first line declaring a package in a Java file, or null when the
 * text is unreadable or no line matches.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.model.PackageProvider

class RegexJavaPackageProvider<Path, Document>(private val documentProvider: DocumentProvider<Path, Document>) : PackageProvider<Path> {
    override suspend fun getPackageName(file: Path): String? {
        val documentText = documentProvider.charsByPath(file) ?: return null

        return documentText.lineSequence().mapNotNull { line -> packageDirectiveRegex.find(line)?.groupValues?.get(2)?.trim() }.firstOrNull()
    }

    companion object {
        /**
         * Requires a closing semicolon; e.g. package a.b.c; gives a.b.c.
         */
        private val packageDirectiveRegex = Regex("^\\s*(package)\\b(\\s*([^. ;$]+(\\.[^. ;$]+)*)\\s*);")
    }
}
