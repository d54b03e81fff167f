/*
 * Offers an AI "Generate documentation" code action when the requested range falls inside the name
 * of an undocumented declaration. codeActions reads the document text, parses it with the
 * language's syntax handler and turns the LSP range into a text range. It then finds the leaf at
 * the start of that range. createDocumentationActions takes the first declaration around that leaf
 * and returns either one action or none.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import ai.grazie.code.insight.psi.findLeaf
import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService
import ai.grazie.code.lsp.server.services.LanguageService
import ai.grazie.text.TextRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionKind
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command

class WriteDocumentationCodeActionsHandler : CodeActionsHandler {

    override fun capabilities(): List<String> =
        listOf(CodeActionKind.RefactorRewrite)

    override fun codeActions(params: CodeActionParams, languageService: LanguageService): List<CodeAction> {
        // A language without a syntax handler gets no actions, since nothing can be parsed.
        val syntaxHandler = languageService.syntaxHandler ?: return emptyList()

        val pathWithEscapedSpaces = params.textDocument.uri.resolveAsURItoPath()
        // codeActions is not suspending, so the calling thread blocks here until the document text
        // has been read.
        val fileContents = runBlocking {
            LSPDocumentProvider.charsByPath(pathWithEscapedSpaces)
        }
        val fileTree = syntaxHandler.parse(fileContents)
        val range = params.range.toCETextRange(fileContents)
        // Only the range start selects the leaf; the full range is checked later against the
        // identifier.
        val leaf = fileTree.findLeaf(range.start) ?: return emptyList()

        return createDocumentationActions(syntaxHandler, leaf, range)
    }

    private fun createDocumentationActions(
        syntaxHandler: SyntaxHandler,
        leaf: SyntaxNode,
        range: TextRange,
    ): List<CodeAction> {
        // Only the first declaration found in the range is considered, and any others are ignored.
        val definition = with(syntaxHandler) { leaf.findDeclarationsInRange(range) }.firstOrNull() ?: return emptyList()
        val definitionNameNode = with(syntaxHandler) { definition.getIdentifierNode() } ?: return emptyList()

        val documentationExists = with(syntaxHandler) { definition.findDocumentationNodes() }.any()
        // The action appears only when the whole range lies within the declaration's identifier
        // and the declaration has no documentation nodes. A range that spills past the name yields
        // nothing.
        return if (!documentationExists && definitionNameNode.containsRange(range)) {
            val sendQuery = CodeActionExtended("AI Assistant: Generate documentation")
            // The command id is what the client must handle to run generation; the action itself
            // carries no edit.
            sendQuery.command = Command("Generate documentation", "jetbrains.ai.documentCode")
            sendQuery.kind = CodeActionKind.RefactorRewrite
            sendQuery.tags = mutableListOf(CodeActionTag.LLMGenerated.id)
            listOf(sendQuery)
        } else {
            emptyList()
        }
    }
}
