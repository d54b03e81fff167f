package ai.grazie.code.features.java.completion.context

import kotlin.text.Regex

internal class JavaImportsResolverResolveClosure2x1<Path>(
        private val resolver: JavaImportsResolver<Path>,
        private val anyDeclarationPattern: Regex
) : suspend (Path) -> Any? {

    override suspend fun invoke(it: Path): Any? = resolver.textSearchProviderRegex.searchIn(it, anyDeclarationPattern, false)
}
