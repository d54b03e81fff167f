/*
 * Zero-argument factory returning a new Python PSI parser on each call.
 */
package ai.grazie.code.lsp.server.services

import fleet.com.jetbrains.python.PythonPsiParser

internal object PythonPsiParserFactory : () -> PythonPsiParser {
    override fun invoke(): PythonPsiParser = PythonPsiParser()
}
