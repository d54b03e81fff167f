/*
 * Singleton TypeScript syntax handler that turns whole document text into a syntax tree, using a
 * new TxPsiParser for each parse.
 */
package ai.grazie.code.lsp.server.languages.typescript

import fleet.com.intellij.javascript.TxPsiParser
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode

object TypeScriptSyntaxHandler: TsSyntaxHandler(){
    override fun parse(documentText: CharSequence): SyntaxNode = parse2(TxPsiParser(), documentText)
}
