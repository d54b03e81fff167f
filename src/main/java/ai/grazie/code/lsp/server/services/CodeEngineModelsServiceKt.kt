@file:JvmName("CodeEngineModelsServiceKt")

package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.features.ModelsHandler

fun ModelsHandler.withErrorHandling(): ModelsHandler = ErrorHandlingModelsDecorator(this)
