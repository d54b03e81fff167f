@file:JvmName("ErrorHandlingVcsDecoratorKt")

package ai.grazie.code.lsp.server.services.delegate

import ai.grazie.code.lsp.server.features.ConnectableVcsService

fun ConnectableVcsService.withErrorHandling(): ConnectableVcsService = ErrorHandlingVcsDecorator(this)
