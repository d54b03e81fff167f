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
    private val cache: MutableMap<Path, SyntaxNode> = object : LinkedHashMap<Path, SyntaxNode>(psiCacheCapacity) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Path, SyntaxNode>): Boolean = size > psiCacheCapacity
    }

    override suspend fun getDeclaration(path: Path, offset: Int): String {
        val root = cache.getOrPut(path) {
            val text = Documents.charsByPath(documentProvider, path) ?: return ""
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
