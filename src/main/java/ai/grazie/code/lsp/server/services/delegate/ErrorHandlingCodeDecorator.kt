/*
 * Wraps a ConnectableCodeService so its document, rewrite, error-finding, generation, explanation
 * and snippet-conversion requests all go through the shared withErrorHandling helper. Each passes
 * the delegate call as a lambda so that it runs inside that helper. Language registration and
 * connection are plain pass-throughs with no wrapping, and apart from the delegate the decorator
 * keeps no state.
 */
package ai.grazie.code.lsp.server.services.delegate

import ai.grazie.code.files.model.Language
import ai.grazie.code.lsp.server.features.BaseStreamingResponse
import ai.grazie.code.lsp.server.features.CodeConvertSnippetParams
import ai.grazie.code.lsp.server.features.CodeDocumentParams
import ai.grazie.code.lsp.server.features.CodeDocumentResponse
import ai.grazie.code.lsp.server.features.CodeExplainParams
import ai.grazie.code.lsp.server.features.CodeFindErrorsParams
import ai.grazie.code.lsp.server.features.CodeGenerateParams
import ai.grazie.code.lsp.server.features.CodeRewriteParams
import ai.grazie.code.lsp.server.features.CodeRewriteResponse
import ai.grazie.code.lsp.server.features.ConnectableCodeService
import ai.grazie.code.lsp.server.server.LanguageServer
import ai.grazie.code.lsp.server.services.LanguageService
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.services.LanguageClient

/**
 * Decorator wrapper that adds error handling around ConnectableCodeService calls.
 */
class ErrorHandlingCodeDecorator(
  private val delegate: ConnectableCodeService
) : BaseErrorHandlingDecorator(), ConnectableCodeService {
  
  override fun document(params: CodeDocumentParams): CompletableFuture<CodeDocumentResponse> {
    return withErrorHandling { delegate.document(params) }
  }
  
  override fun rewrite(params: CodeRewriteParams): CompletableFuture<CodeRewriteResponse> {
    return withErrorHandling { delegate.rewrite(params) }
  }
  
  /**
   * findErrors, generate, explain and convertSnippet all yield a BaseStreamingResponse future, and
   * the wrapper keeps that type unchanged.
   */
  override fun findErrors(params: CodeFindErrorsParams): CompletableFuture<BaseStreamingResponse> {
    return withErrorHandling { delegate.findErrors(params) }
  }
  
  override fun generate(params: CodeGenerateParams): CompletableFuture<BaseStreamingResponse> {
    return withErrorHandling { delegate.generate(params) }
  }
  
  override fun explain(params: CodeExplainParams): CompletableFuture<BaseStreamingResponse> {
    return withErrorHandling { delegate.explain(params) }
  }
  
  override fun convertSnippet(params: CodeConvertSnippetParams): CompletableFuture<BaseStreamingResponse> {
    return withErrorHandling { delegate.convertSnippet(params) }
  }
  
  /**
   * Forwarded as is; it returns nothing, so an exception from the delegate reaches the caller
   * unchanged.
   */
  override fun addLanguageService(language: Language, service: LanguageService) {
    delegate.addLanguageService(language, service)
  }
  
  /**
   * Unlike the chat decorator, this one accepts a null server, and the server argument is never
   * forwarded: the delegate is connected with the client alone.
   */
  override fun connect(client: LanguageClient, server: LanguageServer?) {
    delegate.connect(client)
  }
}

/**
 * Extension function that wraps any ConnectableCodeService with error handling.
 */
fun ConnectableCodeService.withErrorHandling(): ConnectableCodeService {
  // Returns a fresh decorator each time, with the receiver as its delegate.
  return ErrorHandlingCodeDecorator(this)
}
