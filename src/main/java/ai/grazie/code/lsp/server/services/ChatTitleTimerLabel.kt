/*
 * Function object that returns the fixed text "Generating Chat Title".
 */
package ai.grazie.code.lsp.server.services

internal object ChatTitleTimerLabel : () -> String {
  override fun invoke(): String = "Generating Chat Title"
}
