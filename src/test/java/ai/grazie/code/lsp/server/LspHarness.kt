/*
 * Connects a LanguageServer to an LSP4J client over a loopback socket pair, with a local gateway
 * behind the server, so tests can call the server as an editor does. LspHarness starts the
 * gateway, binds the server to one socket through createServerLauncher, binds a RecordingClient to
 * the other socket, and exposes the client's remote proxy as server. ServerApi declares the
 * delegated service groups, so that proxy can reach the custom methods. RecordingClient queues
 * notifications for tests to poll and answers the server's client requests from disk or with fixed
 * text. WorkspaceTest supplies a temporary workspace and a bounded await, and close must run, as
 * the tests' use ensures, to free the sockets and the gateway.
 */
package ai.grazie.code.lsp.server

import ai.grazie.api.gateway.standin.GatewayStandIn
import ai.grazie.code.lsp.server.features.CancellationHandler
import ai.grazie.code.lsp.server.features.ChatHandler
import ai.grazie.code.lsp.server.features.CodeHandler
import ai.grazie.code.lsp.server.features.CurrentCodeRequestParams
import ai.grazie.code.lsp.server.features.CurrentCodeRequestResult
import ai.grazie.code.lsp.server.features.CustomCallRequestParams
import ai.grazie.code.lsp.server.features.CustomCallRequestResult
import ai.grazie.code.lsp.server.features.DataHandler
import ai.grazie.code.lsp.server.features.EnrichedTextDocumentService
import ai.grazie.code.lsp.server.features.FileRequestParams
import ai.grazie.code.lsp.server.features.FileRequestResult
import ai.grazie.code.lsp.server.features.ModelsHandler
import ai.grazie.code.lsp.server.features.ObjectRequestParams
import ai.grazie.code.lsp.server.features.ObjectRequestResult
import ai.grazie.code.lsp.server.features.TextDocumentServiceV318
import ai.grazie.code.lsp.server.features.VcsHandler
import ai.grazie.code.lsp.server.serialization.configure
import ai.grazie.code.lsp.server.server.AuthInfo
import ai.grazie.code.lsp.server.server.AuthInfoProvider
import ai.grazie.code.lsp.server.server.GrazieServerProvider
import ai.grazie.code.lsp.server.server.LanguageServer
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.AuthType
import com.google.gson.JsonObject
import java.io.PrintWriter
import java.io.StringWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.InitializeResult
import org.eclipse.lsp4j.TextDocumentItem
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.junit.jupiter.api.io.TempDir

/**
 * The gateway is always constructed with this value, while the server's own token comes from the
 * harness parameter.
 */
const val TOKEN = "test-token"

/** A test with a workspace folder to write files into. */
abstract class WorkspaceTest {
    @TempDir
    lateinit var workspace: Path

    /**
     * Parent directories are created first, so nested names like "lib/Util.java" work; writeString
     * replaces any existing content.
     */
    protected fun file(name: String, text: String): Path =
        workspace.resolve(name).also { Files.createDirectories(it.parent); Files.writeString(it, text) }

    /**
     * A hung request fails with TimeoutException after 20 seconds instead of blocking forever;
     * request failures surface as ExecutionException.
     */
    protected fun <T> CompletableFuture<T>.await(): T = get(20, TimeUnit.SECONDS)
}

/** What an editor calls on the server. */
interface ServerApi : org.eclipse.lsp4j.services.LanguageServer {
    @JsonDelegate fun enriched(): EnrichedTextDocumentService
    @JsonDelegate fun inline(): TextDocumentServiceV318
    @JsonDelegate fun chat(): ChatHandler
    @JsonDelegate fun code(): CodeHandler
    @JsonDelegate fun data(): DataHandler
    @JsonDelegate fun vcs(): VcsHandler
    @JsonDelegate fun models(): ModelsHandler
    @JsonDelegate fun cancellation(): CancellationHandler
}

/** The editor's side: records notifications and answers the server's requests for files, code, objects and functions. */
class RecordingClient {
    /**
     * These are blocking queues because the launcher's listener thread adds to them while tests
     * poll them with timeouts.
     */
    val progress = LinkedBlockingQueue<JsonObject>()
    val titles = LinkedBlockingQueue<JsonObject>()
    val fileRequests = LinkedBlockingQueue<FileRequestParams>()
    val functionCalls = LinkedBlockingQueue<CustomCallRequestParams>()

    /**
     * The escaped dollar sign makes the method name literally $/progress.
     */
    @JsonNotification("\$/progress")
    fun progress(params: JsonObject) {
        progress.add(params)
    }

    @JsonNotification("chat/changeTitleNotification")
    fun title(params: JsonObject) {
        titles.add(params)
    }

    /**
     * Log messages are accepted and discarded.
     */
    @JsonNotification("window/logMessage")
    fun log(params: JsonObject) = Unit

    @JsonRequest("client/getFile")
    fun getFile(params: FileRequestParams): CompletableFuture<FileRequestResult> {
        fileRequests.add(params)
        // A missing fileUri fails the request; otherwise the file is read from disk, not from the
        // opened document. The request is recorded first, so tests can check which URI was asked
        // for.
        val path = Path.of(java.net.URI(params.fileUri ?: error("no uri")))
        return CompletableFuture.completedFuture(FileRequestResult(Files.readString(path), params.fileUri!!))
    }

    @JsonRequest("client/getCurrentCode")
    fun getCurrentCode(params: CurrentCodeRequestParams) = CompletableFuture.completedFuture(CurrentCodeRequestResult("current code"))

    @JsonRequest("client/getObject")
    fun getObject(params: ObjectRequestParams) = CompletableFuture.completedFuture(ObjectRequestResult(emptyList()))

    @JsonRequest("client/callFunction")
    fun callFunction(params: CustomCallRequestParams): CompletableFuture<CustomCallRequestResult> {
        functionCalls.add(params)
        // Echoes the function name, so find_usages answers "find_usages answered", which the chat
        // test expects to see streamed back.
        return CompletableFuture.completedFuture(CustomCallRequestResult("${params.functionName} answered"))
    }

    /** The `$/progress` notifications of one stream, up to its last chunk; their `params` in order. */
    fun stream(uuid: String, timeoutSeconds: Long = 20): List<JsonObject> = buildList {
        val others = mutableListOf<JsonObject>()
        while (true) {
            val next = progress.poll(timeoutSeconds, TimeUnit.SECONDS) ?: error("stream $uuid did not end; got $this")
            val params = next.getAsJsonObject("params")
            // Safe calls make a notification without params or data count as another stream's,
            // instead of throwing.
            if (params?.get("uuid")?.asString != uuid && params?.getAsJsonObject("data")?.getAsJsonObject("additionalData")?.get("streamId")?.asString != uuid) {
                others.add(next)
                continue
            }
            add(next)
            if (params.get("isLast")?.asBoolean == true) break
        }
        progress.addAll(others)
    }

    /** The text of a message stream. */
    fun text(uuid: String): String = stream(uuid).mapNotNull { it.getAsJsonObject("params").get("chunk")?.takeIf { c -> c.isJsonPrimitive }?.asString }.joinToString("")
}

/** The server as an editor sees it: a [LanguageServer] joined by [createServerLauncher] on a socket, with the gateway stand-in behind it. */
class LspHarness(token: String? = TOKEN) : AutoCloseable {
    /**
     * Port 0 binds any free port, which the serverUrl below reads back.
     */
    val gateway = GatewayStandIn(TOKEN).start(0)
    val client = RecordingClient()
    val server: ServerApi
    val trace = StringWriter()
    private val sockets = mutableListOf<Socket>()

    init {
        val auth = object : AuthInfoProvider {
            override val authInfo = token?.let { AuthInfo(AuthData(it), AuthType.User) }
            // Subscriptions are no-ops, so the credentials and URL stay fixed for the whole test.
            override fun subscribe(onAuthInfoChanged: (AuthInfo) -> Unit) = Unit
            override fun invalidate() = Unit
        }
        val url = object : GrazieServerProvider {
            override val serverUrl = "http://127.0.0.1:${gateway.address.port}"
            override fun subscribe(onServerUrlChanged: (String) -> Unit) = Unit
        }
        // The listener uses a backlog of 1 on loopback and is closed once accept returns; the
        // client Socket connects first, and its connection waits in the backlog until accept.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { listener ->
            val clientSocket = Socket(listener.inetAddress, listener.localPort)
            val serverSocket = listener.accept()
            sockets += listOf(clientSocket, serverSocket)
            val languageServer = LanguageServer(auth, url)
            val serverLauncher = createServerLauncher(languageServer, serverSocket.getInputStream(), serverSocket.getOutputStream())
            // The server receives its client proxy before its launcher starts reading messages.
            languageServer.connect(serverLauncher.remoteProxy)
            serverLauncher.startListening()
            val clientLauncher = Launcher.Builder<ServerApi>()
                .setLocalService(client)
                .setRemoteInterface(ServerApi::class.java)
                .setInput(clientSocket.getInputStream())
                .setOutput(clientSocket.getOutputStream())
                .configureGson { it.configure() }
                .traceMessages(PrintWriter(trace, true))
                .create()
            clientLauncher.startListening()
            server = clientLauncher.remoteProxy
        }
    }

    /**
     * Each folder becomes a workspace folder named by its last path segment; initialize waits at
     * most 20 seconds.
     */
    fun initialize(vararg folders: Path): InitializeResult = server.initialize(InitializeParams().apply {
        workspaceFolders = folders.map { WorkspaceFolder(it.toUri().toString(), it.fileName.toString()) }
    }).get(20, TimeUnit.SECONDS)

    fun open(file: Path, text: String = Files.readString(file)) {
        // Opens with version 1 and an empty languageId; by default the text is the file's current
        // content on disk.
        server.textDocumentService.didOpen(DidOpenTextDocumentParams(TextDocumentItem(file.toUri().toString(), "", 1, text)))
    }

    override fun close() {
        // Closing the sockets ends both launchers' input, and then the gateway stops with no
        // delay.
        sockets.forEach { it.close() }
        gateway.stop(0)
    }
}
