/*
 * Supplies the server URL and lets callers subscribe to URL changes.
 */
package ai.grazie.code.lsp.server.server

interface GrazieServerProvider {
    val serverUrl: String

    fun subscribe(onServerUrlChanged: (String) -> Unit)
}
