// Stand-in for IntelliJ's element types and token sets, as the Fleet syntax trees carry them.
package fleet.com.intellij.psi.tree

open class IElementType(val debugName: String) {
    override fun toString(): String = debugName
}

open class IFileElementType(name: String) : IElementType(name)

class TokenSet private constructor(private val types: Set<IElementType>) {
    operator fun contains(type: IElementType?): Boolean = type in types

    companion object {
        fun create(vararg types: IElementType): TokenSet = TokenSet(types.toSet())

        fun orSet(vararg sets: TokenSet): TokenSet = TokenSet(sets.flatMapTo(HashSet()) { it.types })
    }
}
