/*
 * Holds one inline completion suggestion: the text to insert, plus optional filter text, range and
 * command.
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.Range

data class InlineCompletionItem(
  val insertText: String,
  val filterText: String? = null,
  val range: Range? = null,
  val command: Command? = null
)
