package ai.grazie.code.lsp.server.server

import ai.grazie.code.lsp.server.services.LanguageService

/**
 * Retrieves an array of string representations of the capabilities provided by the [LanguageService].
 *
 * @receiver [LanguageService] instance containing a set of capabilities.
 * @return An array of string values representing the capabilities.
 */
fun LanguageService.capabilities(): Array<String> = capabilities.map { it.value }.toTypedArray()
