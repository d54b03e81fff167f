/*
 * Completes the shared JavaScript node classification with a parse that runs a new JsxPsiParser
 * over the document text on every call.
 */
package ai.grazie.code.lsp.server.languages.javascript

import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode

object JavaScriptSyntaxHandler : JsSyntaxHandlerBase() {
    override fun parse(documentText: CharSequence): SyntaxNode =
        parse2(JsxPsiParser(), documentText)
}
