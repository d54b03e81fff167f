package ai.grazie.code.lsp.server

import ai.grazie.code.lsp.server.server.LanguageServer
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.launch.LSPLauncher
import org.eclipse.lsp4j.services.LanguageClient

fun main() {
    val server = LanguageServer()
    val launcher: Launcher<LanguageClient> = LSPLauncher.createServerLauncher(
        server,
        System.`in`,
        System.out
    )
    val client: LanguageClient = launcher.remoteProxy
    server.connect(client)
    launcher.startListening().get()
}
