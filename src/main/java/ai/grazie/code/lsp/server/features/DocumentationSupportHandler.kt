/*
 * Declares one asynchronous documentation request; implementations get a callback to start code
 * generation for a source path, documented range, template text and newline flag.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.text.TextRange

import java.nio.file.Path
import java.util.concurrent.CompletableFuture

interface DocumentationSupportHandler {
  fun document(
    documentParams: CodeDocumentParams,
    uuid: String,
    startCodeGeneration: (
      sourcePath: Path,
      documentedRange: TextRange,
      templateText: String,
      addNewlineAfter: Boolean,
    ) -> Unit,
  ): CompletableFuture<CodeDocumentResponse>
}
