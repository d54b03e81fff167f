package ai.grazie.code.files.model.filter

/** Decides which paths of a tree are visible; [relativePath] is `/`-separated, relative to the tree's root. */
fun interface TraversalFilter {
    fun accepts(relativePath: String, isDirectory: Boolean): Boolean

    /**
     * Accepts every path, so nothing is hidden or skipped.
     */
    class Any : TraversalFilter {
        override fun accepts(relativePath: String, isDirectory: Boolean): Boolean = true
    }
}
