/*
 * Zero-argument factory returning a new Java PSI parser on each call.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.features.java.JavaPsiParser

internal object JavaPsiParserFactory : () -> JavaPsiParser {
    override fun invoke(): JavaPsiParser = JavaPsiParser()
}
