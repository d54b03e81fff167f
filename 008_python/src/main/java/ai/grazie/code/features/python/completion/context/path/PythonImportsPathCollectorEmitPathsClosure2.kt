package ai.grazie.code.features.python.completion.context.path

import ai.grazie.code.insight.model.ImportedQualifiedName

internal class PythonImportsPathCollectorEmitPathsClosure2(
    val collector: PythonImportsPathCollector,
    val origin: Any?,
) : suspend (ImportedQualifiedName) -> Any? {
    override suspend operator fun invoke(it: ImportedQualifiedName): Any? = collector.importsResolver.resolve(origin, it)
}
