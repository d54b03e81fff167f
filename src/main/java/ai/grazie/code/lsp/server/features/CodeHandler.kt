/*
 * Declares the JSON-RPC requests under the "code" segment, which lsp4j joins to each request name
 * with a slash, so document is served as "code/document". Each request answers with a
 * CompletableFuture, and four of them resolve to BaseStreamingResponse.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.files.model.Language
import ai.grazie.code.lsp.server.services.LanguageService
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import java.util.concurrent.CompletableFuture

@JsonSegment(CODE_PREFIX)
interface CodeHandler {

    @JsonRequest(CODE_DOCUMENT)
    fun document(params: CodeDocumentParams): CompletableFuture<CodeDocumentResponse>

    @JsonRequest(CODE_REWRITE)
    fun rewrite(params: CodeRewriteParams): CompletableFuture<CodeRewriteResponse>

    @JsonRequest(CODE_FIND_ERRORS)
    fun findErrors(params: CodeFindErrorsParams): CompletableFuture<BaseStreamingResponse>

    @JsonRequest(CODE_GENERATE)
    fun generate(params: CodeGenerateParams): CompletableFuture<BaseStreamingResponse>

    @JsonRequest(CODE_EXPLAIN)
    fun explain(params: CodeExplainParams): CompletableFuture<BaseStreamingResponse>

    @JsonRequest(CODE_CONVERT_SNIPPET)
    fun convertSnippet(params: CodeConvertSnippetParams): CompletableFuture<BaseStreamingResponse>

    /**
     * This method has no JsonRequest annotation, so clients cannot call it over JSON-RPC; only
     * server code that holds the handler can pass a service for a language.
     */
    fun addLanguageService(language: Language, service: LanguageService)
}

/**
 * These strings form the wire method names, so changing any of them changes what clients must
 * send.
 */
const val CODE_PREFIX = "code"
const val CODE_DOCUMENT = "document"
const val CODE_REWRITE = "rewrite"
const val CODE_FIND_ERRORS = "findErrors"
const val CODE_GENERATE = "generate"
const val CODE_EXPLAIN = "explain"
const val CODE_CONVERT_SNIPPET = "convertSnippet"
