@file:JvmName("PythonCompletionHandlerKt")

package ai.grazie.code.lsp.server.languages.python

import ai.grazie.code.lsp.server.features.completion.CompletionCaseFactory
import ai.grazie.code.lsp.server.features.completion.DefaultCheckErrorsCompletionCaseFactory

import fleet.com.jetbrains.python.PythonPsiParser

internal fun getPythonCompletionCaseFactory(): CompletionCaseFactory =
    DefaultCheckErrorsCompletionCaseFactory { PythonPsiParser() }
