/*
 * Holds a document URI, free-text instructions and an integer offset for generation.
 */
package ai.grazie.code.lsp.server.features

data class CodeGenerateParams(
    val uri: String,
    val instructions: String,
    val offset: Int,
)
