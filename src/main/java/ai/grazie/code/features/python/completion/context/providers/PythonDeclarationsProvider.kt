/*
 * Sets out the contract for listing a Python file's declarations as a flow, with options choosing
 * which kinds to include. Declarations nest through their children, forming a tree.
 */
package ai.grazie.code.features.python.completion.context.providers

import kotlinx.coroutines.flow.Flow

interface PythonDeclarationsProvider<Path : Any> {
    suspend fun collectDeclarations(file: Path, options: DeclarationOptions): Flow<Declaration>

    /**
     * By default, classes, functions and variables are requested, but imports are not.
     */
    data class DeclarationOptions(
        val classes: Boolean = true,
        val functions: Boolean = true,
        val variables: Boolean = true,
        val imports: Boolean = false,
    )

    enum class DeclarationType {
        CLASS,
        FUNCTION,
        VARIABLE,
        IMPORT,
    }

    data class Declaration(
        val type: DeclarationType,
        val content: String,
        val children: List<Declaration> = emptyList(),
    )
}
