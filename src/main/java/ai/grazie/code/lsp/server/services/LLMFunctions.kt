/*
 * Serves the function calls a chat model makes while answering: each call is dispatched by name,
 * answered locally where possible, and otherwise forwarded to the editor client as a request.
 * Every call reports its progress to the client as work-done progress notifications tagged with
 * the context's uuid: first a "Search started" list, then a "Found" or "Not found" list. Client
 * requests are blocked on with a five-second timeout, so a silent client costs a call at most
 * about that long. The tool list advertised to the model is built at the bottom from the same name
 * constants the dispatcher matches on.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.features.java.resolve.JavaSymbolCollector
import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.features.python.resolve.PythonSymbolCollector
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.lsp.server.features.CurrentCodeRequestParams
import ai.grazie.code.lsp.server.features.CurrentCodeRequestResult
import ai.grazie.code.lsp.server.features.CustomCallRequestParams
import ai.grazie.code.lsp.server.features.FileRequest
import ai.grazie.code.lsp.server.features.FileRequestParams
import ai.grazie.code.lsp.server.features.FileRequestUtil
import ai.grazie.code.lsp.server.features.LLMFunctionResultNotificationParams
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.ObjectRequestParams
import ai.grazie.code.lsp.server.features.PARSEABLE_LANGUAGES
import ai.grazie.code.lsp.server.features.WorkDoneProgressNotification
import ai.grazie.code.lsp.server.features.textByPath
import ai.grazie.code.lsp.server.features.toCETextRange
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionParameters
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.task.library.v2.chat.TasksChatFunctionCallMessage
import ai.grazie.model.task.library.v2.chat.TasksChatFunctionResponseMessage
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.LoggerFactory
import ai.jetbrains.code.prompt.executor.grazie.converters.toLLMTool
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.services.LanguageClient
import java.net.URI
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

/**
 * Wire names of the functions; respondToFunctionCall matches the first three, while all five are
 * advertised in llmFunctions.
 */
const val GET_FILE_LLM_FUNCTION_NAME = "get_file"
const val GET_CURRENT_CODE_LLM_FUNCTION_NAME = "get_current_code"
const val GET_OBJECT_LLM_FUNCTION_NAME = "get_object"
const val FIND_USAGES_LLM_FUNCTION_NAME = "find_usages"
const val LIST_OPENED_FILES_LLM_FUNCTION_NAME = "get_opened_files"

/**
 * First element of every notification payload; the remaining elements carry the searched name or
 * the found text.
 */
private const val SEARCH_STARTED_MESSAGE = "Search started"
private const val FOUND_MESSAGE = "Found"
private const val NOT_FOUND_MESSAGE = "Not found"

/**
 * Wraps the payload in a progress notification under LLM_FUNCTION_NOTIFICATION_METHOD, so the
 * client can tell these notifications apart from other progress traffic.
 */
private fun sendLLMFunctionResultNotification(client: LanguageClient, params: LLMFunctionResultNotificationParams) {
    client.notifyProgress(
        WorkDoneProgressNotification(
            LLM_FUNCTION_NOTIFICATION_METHOD, params
        )
    )
}

/**
 * Only get_object, get_current_code and get_file are answered here; find_usages, get_opened_files
 * and any unknown name are forwarded unchanged to the client. The response always echoes the
 * called name, even when the result text is an error message.
 */
fun LLMFunctionContext.respondToFunctionCall(call: TasksChatFunctionCallMessage): TasksChatFunctionResponseMessage {
    logger.info { "Calling $call" }
    return TasksChatFunctionResponseMessage(
        functionName = call.functionName, result = when (call.functionName) {
            GET_OBJECT_LLM_FUNCTION_NAME -> getObject(call.content)
            GET_CURRENT_CODE_LLM_FUNCTION_NAME -> getCodeFromClient()
            GET_FILE_LLM_FUNCTION_NAME -> getResolvedFileContents(call.content)
            else -> {
                callClientSideFunction(call.functionName, call.content)
            }
        }
    )
}

private fun LLMFunctionContext.getResolvedFileContents(jsonFile: String): String = runBlocking {
    val fileURI: URI?
    val filename: String
    var isClientRequestRequired = false
    // Malformed JSON or an unknown request shape ends the call with a fixed message, and no
    // notification is sent.
    try {
        val request = FileRequestUtil.gson.fromJson(jsonFile, FileRequest::class.java)
        when (request) {
            is FileRequest.WithUri -> {
                isClientRequestRequired = true
                fileURI = URI.create(request.uri)
                filename = fileURI.path.substringAfterLast("/")
            }

            is FileRequest.WithFilename -> {
                filename = request.filename
                fileURI = LSPDocumentProvider.resolvePartialFileName(request.filename)
            }
        }
    } catch (e: Exception) {
        logger.error(e, FileContentNotResolvedMessage(jsonFile))
        return@runBlocking "File content was not resolved for provided data."
    }
    sendLLMFunctionResultNotification(
        client, LLMFunctionResultNotificationParams(
            GET_FILE_LLM_FUNCTION_NAME, uuid, listOf(SEARCH_STARTED_MESSAGE, filename)
        )
    )
    // A local hit sends "Found" with the full URI and returns at once, skipping the client round
    // trip.
    if (!isClientRequestRequired && fileURI != null) {
        sendLLMFunctionResultNotification(
            client, LLMFunctionResultNotificationParams(
                GET_FILE_LLM_FUNCTION_NAME, uuid, listOf(
                    FOUND_MESSAGE, fileURI.toString()
                )
            )
        )
        return@runBlocking LSPDocumentProvider.textByPath(Path.of(fileURI))
    }
    logger.info(FileNotFoundLocallyMessage(filename))
    // The handler receives this reference and may replace its contents; it is read only after
    // get() returns, so the final notification carries whatever list it holds then, and it stays
    // empty if nothing sets it.
    val llmFunctionNotificationParams = AtomicReference<List<String>?>(emptyList())
    // When the name did not resolve, fileURI is null and only the filename is sent.
    val getFileResult = clientService.getFile(
        FileRequestParams(
            uuid,
            filename,
            fileURI?.toString()
        )
    ).orTimeout(5L, TimeUnit.SECONDS).handle(
        GetFileResultHandler(llmFunctionNotificationParams, filename)
    )
    // get() blocks until the handler has turned success, failure or timeout into a result, and
    // only then is the notification sent.
    return@runBlocking getFileResult.get().also {
        sendLLMFunctionResultNotification(
            client,
            LLMFunctionResultNotificationParams(
                GET_FILE_LLM_FUNCTION_NAME,
                uuid,
                llmFunctionNotificationParams.get() as List<String>
            )
        )
    }.content
}

/**
 * Any failure, including the five-second timeout, is reported as "Not found" together with the
 * function name and argument. The model then receives "Unsupported function call" rather than an
 * exception.
 */
private fun LLMFunctionContext.callClientSideFunction(functionName: String, argument: String): String = runBlocking {
    sendLLMFunctionResultNotification(
        client, LLMFunctionResultNotificationParams(functionName, uuid, listOf(SEARCH_STARTED_MESSAGE, argument))
    )
    try {
        // On success the client's whole result text is sent back as the "Found" payload and also
        // returned to the model.
        return@runBlocking clientService.callCustomFunction(
            CustomCallRequestParams(
                uuid, functionName, argument
            )
        ).orTimeout(5L, TimeUnit.SECONDS).get().content.also { result ->
            sendLLMFunctionResultNotification(
                client, LLMFunctionResultNotificationParams(
                    functionName, uuid, listOf(
                        FOUND_MESSAGE, result
                    )
                )
            )
        }
    } catch (e: Exception) {
        sendLLMFunctionResultNotification(
            client, LLMFunctionResultNotificationParams(
                functionName, uuid, listOf(
                    NOT_FOUND_MESSAGE, functionName, argument
                )
            )
        )
        return@runBlocking "Unsupported function call $functionName"
    }
}

/**
 * Shape that the get_object argument is decoded into; the field names match the entityName and
 * entityType parameters declared in llmFunctions.
 */
internal data class Entity(val entityName: String, val entityType: String)

/**
 * Asks the client first, then falls back to parsing opened files locally, and returns either the
 * trimmed source text of the entity or a not-found sentence.
 */
private fun LLMFunctionContext.getObject(jsonEntityName: String): String = runBlocking {
    val entity = try {
        // copy() rejects the fields that Gson left null
        Gson().fromJson(jsonEntityName, Entity::class.java).copy()
    } catch (e: Exception) {
        return@runBlocking "Entity was not resolved for provided data."
    }
    sendLLMFunctionResultNotification(
        client, LLMFunctionResultNotificationParams(
            GET_OBJECT_LLM_FUNCTION_NAME, uuid, listOf(SEARCH_STARTED_MESSAGE, entity.entityName, entity.entityType)
        )
    )
    /**
     * A failed or timed-out request becomes an empty list rather than an error, so the local
     * fallback still runs.
     */
    val objects = clientService.getObject(
        ObjectRequestParams(
            uuid,
            entity.entityName,
            entity.entityType
        )
    ).orTimeout(5L, TimeUnit.SECONDS).handle { result, _ -> result?.objects.orEmpty() }.get()
    /**
     * Only the first object the client returns is used; its LSP range is turned into offsets in
     * the file text and that slice is returned.
     */
    val objectFromClient = objects.firstOrNull()
    val objectText: String? = if (objectFromClient != null) {
        val file = objectFromClient.uri.resolveAsURItoPath()
        val fileContent = LSPDocumentProvider.textByPath(file)
        val range = objectFromClient.range.toCETextRange(fileContent)
        fileContent.substring(range.start, range.endExclusive).trim()
    } else {
        getObjectFromCollectors(entity.entityName, entity.entityType)
    }
    /**
     * Null means neither the client nor any opened file yielded the entity.
     */
    if (objectText == null) {
        logger.warning(null, ObjectNotFoundMessage(entity))
        sendLLMFunctionResultNotification(
            client, LLMFunctionResultNotificationParams(
                GET_OBJECT_LLM_FUNCTION_NAME,
                uuid,
                listOf(NOT_FOUND_MESSAGE, entity.entityName, entity.entityType)
            )
        )
        return@runBlocking "Entity '${entity.entityName}' of type '${entity.entityType}' not found"
    }
    sendLLMFunctionResultNotification(
        client, LLMFunctionResultNotificationParams(
            GET_OBJECT_LLM_FUNCTION_NAME,
            uuid,
            listOf(
                FOUND_MESSAGE,
                objectText
            )
        )
    )
    return@runBlocking objectText
}

/**
 * Scans opened files in the provider's order and returns the first declaration named exactly
 * entityName, or null. Files whose language is not parseable, or is not Kotlin, Java or Python,
 * are skipped.
 */
private suspend fun LLMFunctionContext.getObjectFromCollectors(entityName: String, entityType: String): String? {
    val openedFiles = LSPDocumentProvider.openedFiles.map { Path.of(it) }
    for (path in openedFiles) {
        val language = JVMLanguageProvider.language(path)
        if (!PARSEABLE_LANGUAGES.contains(language)) continue
        // The type string is matched case-insensitively, so "function" and "FUNCTION" are treated
        // the same. "OBJECT" maps to a Kotlin object, but to a class in Java and Python, and any
        // other string gives an empty type set.
        val symbolCollector = when (language) {
            Language.kotlin -> {
                val kotlinTypes = when (entityType.uppercase()) {
                    "FUNCTION" -> setOf(KotlinSymbolCollector.SymbolType.FUNCTION)
                    "OBJECT" -> setOf(KotlinSymbolCollector.SymbolType.OBJECT)
                    "CLASS" -> setOf(KotlinSymbolCollector.SymbolType.CLASS)
                    else -> emptySet()
                }
                KotlinSymbolCollector(JVMLanguageProvider, LSPDocumentProvider, syntaxNodeProvider, kotlinTypes)
            }

            Language.java -> {
                val javaTypes = when (entityType.uppercase()) {
                    "FUNCTION" -> setOf(JavaSymbolCollector.SymbolType.METHOD)
                    "OBJECT" -> setOf(JavaSymbolCollector.SymbolType.CLASS)
                    "CLASS" -> setOf(JavaSymbolCollector.SymbolType.CLASS)
                    else -> emptySet()
                }
                JavaSymbolCollector(JVMLanguageProvider, LSPDocumentProvider, syntaxNodeProvider, javaTypes)
            }

            Language.python -> {
                val pythonTypes = when (entityType.uppercase()) {
                    "FUNCTION" -> setOf(PythonSymbolCollector.SymbolType.FUNCTION)
                    "OBJECT" -> setOf(PythonSymbolCollector.SymbolType.CLASS)
                    "CLASS" -> setOf(PythonSymbolCollector.SymbolType.CLASS)
                    else -> emptySet()
                }
                PythonSymbolCollector(JVMLanguageProvider, LSPDocumentProvider, syntaxNodeProvider, pythonTypes)
            }

            else -> continue
        }

        // Only the symbol's start offset comes from the collector; the end is worked out below
        // from the raw text.
        val symbols = symbolCollector.collectSymbols(path).filter { it.name == entityName }
        if (symbols.isNotEmpty()) {
            val symbol = symbols.first()
            val fileContent = LSPDocumentProvider.textByPath(path)
            val startOffset = symbol.offset
            var endOffset = startOffset
            var braceCount = 0
            var foundFirstBrace = false
            if (language == Language.python) {
                // Finds the start of the symbol's line; when there is no earlier newline, -1 + 1
                // gives offset 0.
                val lineStart = fileContent.lastIndexOf('\n', startOffset - 1) + 1
                // Counts the spaces and tabs before the symbol on its own line, e.g. 4 for "
                // def f():".
                val indent = fileContent.subSequence(lineStart, startOffset).takeWhile { it == ' ' || it == '\t' }.length
                // Ends the block at the first later line that is indented no more than the
                // definition and starts with a non-blank character. Blank lines never match
                // because the lookahead needs a non-whitespace character, and with no such line
                // the block runs to the end of the file.
                endOffset = Regex("\n[ \t]{0,$indent}(?=\\S)").find(fileContent, startOffset)?.range?.first ?: fileContent.length
            }

            // Extend the range up to the end of the first balanced brace block
            while (language != Language.python && endOffset < fileContent.length) {
                // For example, "fun f() { if (x) { y() } }" counts 1, 2, 1, 0 and stops just after
                // the last brace. A ';' or '}' seen before any '{' ends a bodiless declaration
                // such as "void f();" without including that character.
                when (fileContent[endOffset]) {
                    '{' -> {
                        braceCount++
                        foundFirstBrace = true
                    }

                    '}' -> if (foundFirstBrace) braceCount-- else break
                    ';' -> if (!foundFirstBrace) break
                }

                if (foundFirstBrace && braceCount == 0) {
                    // Step past the closing brace so that it is part of the substring.
                    endOffset++
                    break
                }
                endOffset++
            }

            // Trimming drops the trailing newline or whitespace that the Python regex boundary
            // leaves in the slice.
            return fileContent.substring(startOffset, endOffset).trim()
        }
    }

    return null
}

private fun LLMFunctionContext.getCodeFromClient(): String {
    sendLLMFunctionResultNotification(
        client, LLMFunctionResultNotificationParams(
            GET_CURRENT_CODE_LLM_FUNCTION_NAME, uuid, listOf(SEARCH_STARTED_MESSAGE)
        )
    )
    // Only the success branch below replaces this, so every error path reports "Not found".
    var llmFunctionNotificationParams = listOf<String>(NOT_FOUND_MESSAGE)
    return clientService.getCurrentCode(CurrentCodeRequestParams(uuid))
        .orTimeout(5L, TimeUnit.SECONDS)
        .handle { result, throwable ->
            when {
                throwable == null && result != null -> {
                    llmFunctionNotificationParams = listOf(FOUND_MESSAGE, result.content)
                    result
                }

                // The TimeoutException raised by orTimeout after five seconds gets its own
                // message, separate from other client errors.
                throwable is TimeoutException -> {
                    logger.error(null, CurrentCodeTimeoutMessage)
                    CurrentCodeRequestResult("Error: Timeout while retrieving current code")
                }

                throwable != null -> {
                    logger.error(null, CurrentCodeErrorMessage)
                    CurrentCodeRequestResult("Error retrieving current code: ${throwable.message}")
                }

                else -> {
                    logger.error(null, CurrentCodeNullResultMessage)
                    CurrentCodeRequestResult("Current code retrieving result is null")
                }
            }
        }
        .get()
        .also {
            // Runs after get(), by which time the handler has already set
            // llmFunctionNotificationParams.
            sendLLMFunctionResultNotification(
                client, LLMFunctionResultNotificationParams(
                    GET_CURRENT_CODE_LLM_FUNCTION_NAME, uuid, llmFunctionNotificationParams
                )
            )
        }
        .content
}

private const val LLM_FUNCTION_NOTIFICATION_METHOD = "chat/LLMFunctionNotification"

/**
 * Descriptors are converted to LLMTool to produce a parameter schema, which is then wrapped as
 * LLMFunction parameters; tools declared without parameters keep null parameters.
 */
internal val llmFunctions = listOf(
    ToolDescriptor(
        name = GET_FILE_LLM_FUNCTION_NAME,
        description = "Get file",
        requiredParameters = listOf(
            ToolParameterDescriptor(
                name = "filename",
                description = "File name",
                type = ToolParameterType.String
            )
        )
    ),
    ToolDescriptor(
        name = GET_CURRENT_CODE_LLM_FUNCTION_NAME,
        description = "Get current code"
    ),
    ToolDescriptor(
        name = GET_OBJECT_LLM_FUNCTION_NAME,
        description = "Get object",
        requiredParameters = listOf(
            ToolParameterDescriptor(
                name = "entityName",
                description = "Entity name",
                type = ToolParameterType.String
            ), ToolParameterDescriptor(
                name = "entityType",
                description = "Entity type",
                type = ToolParameterType.String
            )
        )
    ),
    ToolDescriptor(
        name = FIND_USAGES_LLM_FUNCTION_NAME,
        description = "Find usages",
        requiredParameters = listOf(
            ToolParameterDescriptor(
                name = "entityName",
                description = "Entity name",
                type = ToolParameterType.String
            )
        )
    ),
    ToolDescriptor(
        name = LIST_OPENED_FILES_LLM_FUNCTION_NAME,
        description = "List opened files"
    )
)
    .map { it.toLLMTool() }
    .map { LLMFunction(it.name, it.description, it.parameters?.let { p -> LLMFunctionParameters(p.schema) }) }

val llmToolsAttributes = Attributes.build(LlmFunctionsParameter)

/**
 * Shared by every function in this package and named after LLMTool's qualified class name.
 */
internal val logger = LoggerFactory.create(LLMTool::class.qualifiedName!!)

/**
 * One cached provider is shared by all get_object fallbacks; it registers parsers for exactly the
 * three languages that getObjectFromCollectors builds collectors for.
 */
private val syntaxNodeProvider = CachedSyntaxNodeProvider(
    languageProvider = JVMLanguageProvider,
    documentProvider = JVMDocumentProvider,
    psiParsers = mapOf(
        Language.kotlin to KotlinPsiParserFactory,
        Language.java to JavaPsiParserFactory,
        Language.python to PythonPsiParserFactory
    )
)
