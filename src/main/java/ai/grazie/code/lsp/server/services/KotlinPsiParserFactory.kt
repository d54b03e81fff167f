/*
 * Zero-argument factory returning a new Kotlin PSI parser on each call.
 */
package ai.grazie.code.lsp.server.services

import fleet.org.jetbrains.kotlin.KotlinPsiParser

internal object KotlinPsiParserFactory : () -> KotlinPsiParser {
    override fun invoke(): KotlinPsiParser = KotlinPsiParser()
}
