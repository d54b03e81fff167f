/*
 * Carries a snippet plus source and target language names for conversion.
 */
package ai.grazie.code.lsp.server.features

data class CodeConvertSnippetParams(
    val sourceLanguage: String,
    val targetLanguage: String,
    val snippet: String,
)
