/*
 * Carries a document URI, instructions, a selected range and an isRewrite flag.
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.Range

data class CodeRewriteParams(
    val uri: String,
    val instructions: String,
    val selectedRange: Range,
    val isRewrite: Boolean,
)
