/*
 * Document text plus the selected range used to locate a documentation target.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.text.TextRange

data class DocumentationParams(val documentText: CharSequence, val selectedRange: TextRange)
