/*
 * Wraps a regex text search as a suspend function of a path, so each call searches one file for
 * the given declaration pattern.
 */
package ai.grazie.code.features.java.completion.context

import kotlin.text.Regex

internal class AnyDeclarationSearch<Path>(
        private val resolver: JavaImportsResolver<Path>,
        private val anyDeclarationPattern: Regex
) : suspend (Path) -> Any? {

    override suspend fun invoke(file: Path): Any? = resolver.textSearchProviderRegex.searchIn(file, anyDeclarationPattern, false)
}
