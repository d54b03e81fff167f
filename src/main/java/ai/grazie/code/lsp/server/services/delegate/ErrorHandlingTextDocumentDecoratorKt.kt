@file:JvmName("ErrorHandlingTextDocumentDecoratorKt")

package ai.grazie.code.lsp.server.services.delegate

import ai.grazie.code.lsp.server.features.EnrichedTextDocumentService
import ai.grazie.code.lsp.server.features.TextDocumentServiceV318

internal fun EnrichedTextDocumentService.withErrorHandling() = ErrorHandlingTextDocumentDecorator(this)

internal fun TextDocumentServiceV318.withErrorHandling() = ErrorHandlingTextDocumentV318Decorator(this)
