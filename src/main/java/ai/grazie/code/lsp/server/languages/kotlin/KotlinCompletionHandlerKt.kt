package ai.grazie.code.lsp.server.languages.kotlin

import ai.grazie.code.lsp.server.features.completion.CompletionCaseFactory
import ai.grazie.code.lsp.server.features.completion.DefaultCheckErrorsCompletionCaseFactory
import fleet.org.jetbrains.kotlin.KotlinPsiParser

fun getKotlinCompletionCaseFactory(): CompletionCaseFactory {
    return DefaultCheckErrorsCompletionCaseFactory { KotlinPsiParser() }
}
