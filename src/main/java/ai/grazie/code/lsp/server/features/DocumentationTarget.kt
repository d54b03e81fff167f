/*
 * Optional declaration id, LSP range for documentation, trailing-newline flag.
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.Range

data class DocumentationTarget(
  val id: String?,
  val rangeToInsertDoc: Range,
  val addNewlineAfter: Boolean = false
)
