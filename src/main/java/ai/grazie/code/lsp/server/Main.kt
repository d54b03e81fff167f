/*
 * Runs a language server over standard input and output. main creates the server, builds a
 * JSON-RPC launcher for it, gives the server the remote client proxy, and then blocks until
 * listening ends.
 */
package ai.grazie.code.lsp.server

import ai.grazie.code.lsp.server.serialization.configure
import ai.grazie.code.lsp.server.server.LanguageServer
import java.io.InputStream
import java.io.OutputStream
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.launch.LSPLauncher
import org.eclipse.lsp4j.services.LanguageClient

fun main() {
    val server = LanguageServer()
    val launcher: Launcher<LanguageClient> = createServerLauncher(
        server,
        System.`in`,
        System.out
    )
    val client: LanguageClient = launcher.remoteProxy
    // Connecting before listening starts means the server already holds the client proxy when the
    // first message arrives.
    server.connect(client)
    launcher.startListening().get()
}

internal fun createServerLauncher(server: LanguageServer, input: InputStream, output: OutputStream): Launcher<LanguageClient> =
    LSPLauncher.Builder<LanguageClient>()
        .setLocalService(server)
        .setRemoteInterface(LanguageClient::class.java)
        .setInput(input)
        .setOutput(output)
        .configureGson { it.configure() }
        .create()
