// Stand-in for Fleet's syntax-tree builder: parses with tree-sitter and reshapes its tree into the IntelliJ-shaped
// tree the callers walk. One grammar object (table and shape rules) per language.
package fleet.com.jetbrains.lang.parsing.builder

import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.IFileElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.lang.ref.Reference
import java.util.concurrent.ConcurrentHashMap
import org.treesitter.TSLanguage
import org.treesitter.TSParser
import org.treesitter.TSTreeCursor

abstract class TreeSitterGrammar(language: () -> TSLanguage) {
    private val tsLanguage by lazy(language)
    private val ownTypes = ConcurrentHashMap<String, IElementType>()

    abstract val fileType: IFileElementType

    /** Types of named kinds; a kind not listed here gets a type of its own, named after it. */
    protected abstract val kinds: Map<String, IElementType>

    /** Types of anonymous tokens (`{`, keywords). */
    protected open val tokens: Map<String, IElementType> = emptyMap()

    protected abstract val comments: Set<String>

    /** Comments of this type move into the next sibling (the comments after them too) when its type is [documented]. */
    protected open val docComment: IElementType? = null
    protected open val documented: TokenSet = TokenSet.create()

    fun own(kind: String): IElementType = ownTypes.computeIfAbsent(kind, ::IElementType)

    protected abstract fun comment(text: String): IElementType

    protected open fun whitespace(text: String): IElementType = TokenType.WHITE_SPACE

    /** Called for every node from the tree-sitter tree, parents before children: sets the node's type and reshapes its children. */
    protected open fun shape(node: TreeSitterNode) {}

    fun parse(text: String, rootType: IElementType): SyntaxNode {
        val parser = TSParser().apply { setLanguage(tsLanguage) }
        val tree = parser.parseString(null, text)
        val root = convert(TSTreeCursor(tree.rootNode), text, charIndex(text))
        Reference.reachabilityFence(tree)
        root.type = rootType
        hoistComments(root)
        reshape(root)
        moveDocComments(root)
        root.start = 0
        root.end = text.length
        complete(root)
        return root
    }

    private fun convert(cursor: TSTreeCursor, text: String, chars: IntArray?): TreeSitterNode {
        val ts = cursor.currentNode()
        val start = chars?.get(ts.startByte) ?: ts.startByte
        val end = chars?.get(ts.endByte) ?: ts.endByte
        val isComment = ts.type in comments
        val type = when {
            ts.isMissing || ts.isError -> TokenType.ERROR_ELEMENT
            isComment -> comment(text.substring(start, end))
            else -> (if (ts.isNamed) kinds[ts.type] else tokens[ts.type]) ?: own(ts.type)
        }
        val node = TreeSitterNode(ts.type, type, text, start, end, cursor.currentFieldName(), isComment)
        if (!ts.isMissing && cursor.gotoFirstChild()) {
            do node.children += convert(cursor, text, chars) while (cursor.gotoNextSibling())
            cursor.gotoParent()
        }
        return node
    }

    /** Tree-sitter hands a comment to the node it follows; it belongs after that node. */
    private fun hoistComments(node: TreeSitterNode) {
        var i = 0
        while (i < node.children.size) {
            val child = node.children[i]
            hoistComments(child)
            while (child.children.size > 1 && child.children.last().isComment) {
                node.children.add(i + 1, child.children.removeAt(child.children.lastIndex))
                child.end = child.children.last().end
            }
            i++
        }
    }

    private fun reshape(node: TreeSitterNode) {
        if (node.kind.isNotEmpty()) shape(node)
        node.children.forEach(::reshape)
    }

    private fun moveDocComments(node: TreeSitterNode) {
        node.children.forEach(::moveDocComments)
        var i = 0
        while (i < node.children.size) {
            if (node.children[i].type == docComment) {
                val target = (i + 1 until node.children.size).firstOrNull { !node.children[it].isComment }
                if (target != null && node.children[target].type in documented) {
                    val moved = node.children.subList(i, target)
                    node.children[target].children.addAll(0, moved)
                    moved.clear()
                }
            }
            i++
        }
    }

    /** Fits each node's range to its children and fills the text between them with leaves. */
    private fun complete(node: TreeSitterNode) {
        if (node.children.isEmpty()) return
        node.children.forEach(::complete)
        node.start = minOf(node.start, node.children.first().start)
        node.end = maxOf(node.end, node.children.last().end)
        val filled = ArrayList<TreeSitterNode>(node.children.size * 2 + 1)
        var offset = node.start
        for (child in node.children) {
            if (child.start > offset) filled += gap(node, offset, child.start)
            filled += child
            offset = maxOf(offset, child.end)
        }
        if (node.end > offset) filled += gap(node, offset, node.end)
        node.children.clear()
        node.children.addAll(filled)
        filled.forEachIndexed { index, child -> child.attach(node, index) }
    }

    private fun gap(owner: TreeSitterNode, start: Int, end: Int): TreeSitterNode {
        val text = owner.source.substring(start, end)
        val type = when {
            text.isBlank() -> whitespace(text)
            owner.type == TokenType.ERROR_ELEMENT -> TokenType.BAD_CHARACTER
            else -> own("TEXT")
        }
        return TreeSitterNode("", type, owner.source, start, end, null, false)
    }

    /** Tree-sitter counts UTF-8 bytes; the tree counts chars. Null when the two agree. */
    private fun charIndex(text: String): IntArray? {
        if (text.all { it.code < 0x80 }) return null
        val chars = IntArray(text.length * 3 + 1)
        var byte = 0
        var i = 0
        while (i < text.length) {
            val codePoint = text.codePointAt(i)
            val width = when {
                codePoint < 0x80 -> 1
                codePoint < 0x800 -> 2
                codePoint < 0x10000 -> 3
                else -> 4
            }
            chars.fill(i, byte, byte + width)
            byte += width
            i += Character.charCount(codePoint)
        }
        chars[byte] = text.length
        return chars
    }
}

class TreeSitterNode internal constructor(
    kind: String,
    type: IElementType,
    internal val source: String,
    internal var start: Int,
    internal var end: Int,
    val field: String?,
    val isComment: Boolean,
) : SyntaxNode {
    var kind: String = kind
        internal set
    override var type: IElementType = type
        internal set
    val children = ArrayList<TreeSitterNode>()
    private var parent: TreeSitterNode? = null
    private var index = 0

    override val text: CharSequence get() = source.substring(start, end)
    override val startOffset: Long get() = start.toLong()
    override val endOffset: Long get() = end.toLong()

    override fun parent(): SyntaxNode? = parent
    override fun prevSibling(): SyntaxNode? = parent?.children?.getOrNull(index - 1)
    override fun nextSibling(): SyntaxNode? = parent?.children?.getOrNull(index + 1)
    override fun firstChild(): SyntaxNode? = children.firstOrNull()
    override fun lastChild(): SyntaxNode? = children.lastOrNull()

    override fun toString(): String = "$type[$start, $end)"

    internal fun attach(parent: TreeSitterNode, index: Int) {
        this.parent = parent
        this.index = index
    }

    fun child(field: String): TreeSitterNode? = children.firstOrNull { it.field == field }

    fun ofKind(kind: String): List<TreeSitterNode> = children.filter { it.kind == kind }

    /** Puts the child's children in its place. */
    fun splice(child: TreeSitterNode) {
        val i = children.indexOf(child)
        children.removeAt(i)
        children.addAll(i, child.children)
    }

    fun wrap(child: TreeSitterNode, type: IElementType) {
        val i = children.indexOf(child)
        wrap(i, i, type)
    }

    /** Puts the children from [first] to [last] (inclusive) under a new node of [type]. */
    fun wrap(first: Int, last: Int, type: IElementType) {
        val range = children.subList(first, last + 1)
        val wrapper = TreeSitterNode("", type, source, range.first().start, range.last().end, range.first().field, false)
        wrapper.children.addAll(range)
        range.clear()
        children.add(first, wrapper)
    }
}
