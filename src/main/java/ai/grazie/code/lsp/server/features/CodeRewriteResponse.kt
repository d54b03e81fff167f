/*
 * Carries a uuid together with the LSP range to be rewritten.
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.Range

data class CodeRewriteResponse(val uuid: String, val rangeToModify: Range)
