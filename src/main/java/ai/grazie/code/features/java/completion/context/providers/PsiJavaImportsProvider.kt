/*
 * Turns a Java file's import statements into ImportedQualifiedName records. collectImports reads
 * the file text, parses it and passes every descendant node through a filter and then
 * extractImport, which rejects anything that is not an import statement. extractImport uses
 * splitByComponents to turn the import reference into identifier components, picks a path and
 * symbol from them, and rebuilds the import's text. The token sets are fixed state shared by these
 * methods, and isApplicable limits the provider to paths reported as Java.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.getTextAsStr

import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.util.takeWhileInclusive
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Extracts all imported packages, types and types' members from a provided Java file using its syntax tree
 */
class PsiJavaImportsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val languageProvider: LanguageProvider<Path>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>
) : ImportsProvider<Path> {
    private val language = Language.java

    /**
     * The three import statement kinds; extractImport returns null for any other node.
     */
    internal val matchedTypes = TokenSet.create(
        JavaElementType.IMPORT_STATEMENT,
        JavaElementType.IMPORT_STATIC_STATEMENT,
        JavaElementType.IMPORT_MODULE_STATEMENT
    )

    /**
     * Node types that can start the reference part of an import, and the only types
     * splitByComponents accepts.
     */
    private val matchedImportReferences = TokenSet.create(
        JavaElementType.BASIC_JAVA_CODE_REFERENCE,
        JavaElementType.BASIC_IMPORT_STATIC_REFERENCE,
        JavaElementType.BASIC_MODULE_REFERENCE
    )

    /**
     * Only trailing tokens of these kinds are removed, so a comment between reference parts is
     * kept.
     */
    private val ignoredTypes = TokenSet.create(
        JavaTokenType.SEMICOLON,
        JavaTokenType.WHITE_SPACE,
        JavaTokenType.C_STYLE_COMMENT,
        JavaTokenType.END_OF_LINE_COMMENT
    )

    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
        // A path with no text yields an empty flow without parsing anything.
        val text = documentProvider.charsByPath(file) ?: return emptyFlow()
        val tree = syntaxNodeProvider.parse(text, language)

        return tree.descendants()
            .filter(PsiJavaImportsProviderCollectImportsClosure2(this))
            .mapNotNull { node -> extractImport(node) }
            .asFlow()
    }

    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

    internal fun extractImport(node: SyntaxNode): ImportedQualifiedName? {
        if (!node.elementTypeIn(matchedTypes)) return null

        // Keeps the children from the first reference node onward, dropping the keywords before
        // it.
        val importRef = node.children().toList()
            .dropWhile { !it.elementTypeIn(matchedImportReferences) }
            .dropLastWhile { it.elementTypeIn(ignoredTypes) } // trim trailing semicolons, whitespace and comments

        val reference = importRef.firstOrNull { it.elementTypeIn(matchedImportReferences) } ?: return null
        val identifierList = splitByComponents(reference) ?: return null

        // These checks look only at the top-level nodes in importRef, not inside the reference
        // node.
        val hasDots = importRef.any { it.type == JavaTokenType.DOT }
        val hasAsterisk = importRef.any { it.type == JavaTokenType.ASTERISK }

        val path: List<String>
        val symbol: String?
        if (!hasDots) {
            path = identifierList.dropLast(1)
            symbol = identifierList.lastOrNull()
        } else if (hasDots && hasAsterisk) {
            // For components [java, util] with a dot and an asterisk, all components form the path
            // and the symbol is "*".
            path = identifierList
            symbol = "*"
        } else {
            path = identifierList.dropLast(1)
            symbol = identifierList.lastOrNull()
        }

        // A single-component import such as [Foo] leaves the path empty and is rejected here.
        if (path.isEmpty() || symbol == null) return null

        // If the rebuilt text is blank, the whole node text is used instead, and the result is
        // trimmed.
        val imported = node.children()
            .dropWhile(PsiJavaImportsProviderExtractImportContentClosure)
            .takeWhileInclusive(PsiJavaImportsProviderExtractImportContentClosure2)
            .joinToString("", transform = PsiJavaImportsProviderExtractImportContentClosure3)
            .ifBlank { node.getTextAsStr() }

        return ImportedQualifiedName(path, symbol, null, imported.trim())
    }

    private fun splitByComponents(node: SyntaxNode): List<String>? {
        if (!node.elementTypeIn(matchedImportReferences)) return null

        val result = mutableListOf<String>()

        // Module references keep their identifier children in source order, so they skip the
        // reversal below.
        if (node.type == JavaElementType.BASIC_MODULE_REFERENCE) {
            val identifiers = node.children()
                .filter { it.type == JavaTokenType.IDENTIFIER }
                .map(SyntaxNode::getTextAsStr)
            result.addAll(identifiers)
            return result
        }

        var curNode: SyntaxNode? = node

        // Each pass takes the current reference's first identifier and then moves into its first
        // nested code reference, so a.b.C yields C, b, a.
        while (curNode != null) {
            // If any level lacks an identifier, the whole split fails and extractImport returns
            // null.
            val curIdentifier = curNode.findFirstChild(JavaTokenType.IDENTIFIER) ?: return null

            result.add(curIdentifier.getTextAsStr())
            curNode = curNode.findFirstChild(JavaElementType.BASIC_JAVA_CODE_REFERENCE)
        }

        // qualifiers are collected from the innermost reference outwards
        result.reverse()
        return result
    }
}
