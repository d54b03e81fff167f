/*
 * Answers declaration lookups for one language: it reads the document at a path, parses it with
 * the code block provider's parser, and finds the node whose code block identifier starts exactly
 * at the given offset. Parsed trees are cached under path plus full text, so unchanged text is not
 * reparsed. Subclasses decide how declarations are collected from that node's subtree, and every
 * miss yields an empty string.
 */
package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider

import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendantsByOffset

abstract class PsiDeclarationByIdentifierOffsetProvider<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val language: Language,
    private val codeBlockProvider: PsiCodeBlockProvider<Path>,
    private val psiCacheCapacity: Int = 8,
) : DeclarationByIdentifierOffsetProvider<Path> {

    override suspend fun isApplicable(path: Path): Boolean =
        languageProvider.language(path) == language

    // LRU-style cache of parsed trees, bounded by psiCacheCapacity
    private val cache: MutableMap<Pair<Path, String>, SyntaxNode> = object : LinkedHashMap<Pair<Path, String>, SyntaxNode>(psiCacheCapacity) {
        // Returning true after an insert drops the oldest-inserted entry, so with the default
        // capacity of 8 a ninth distinct tree evicts the first one.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Pair<Path, String>, SyntaxNode>): Boolean = size > psiCacheCapacity
    }

    override suspend fun getDeclaration(path: Path, offset: Int): String {
        val text = Documents.charsByPath(documentProvider, path) ?: return ""
        val root = cache.getOrPut(path to text.toString()) {
            parse2(codeBlockProvider.parser, text)
        }
        val codeBlock = root.descendantsByOffset(offset).firstOrNull {
            val block = codeBlockProvider.extractCodeBlock(it)
            block?.identifier?.offset == offset
        }
        if (codeBlock == null) return ""
        return codeBlock.collectDeclarationsInSubtree() ?: ""
    }

    protected abstract suspend fun SyntaxNode.collectDeclarationsInSubtree(): String?
}
