/*
 * Pairs a document URI with a range inside that document.
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.Range

data class ObjectRequestObject(val uri: String, val range: Range)
