package ai.grazie.code.files.vfs

/** A `/`-rooted path inside a sandbox, independent of the host's path type. */
data class VirtualPath(val segments: List<String>) {
    /**
     * Empty for [ROOT].
     */
    val name: String
        get() = segments.lastOrNull().orEmpty()

    /**
     * Null only for [ROOT].
     */
    val parent: VirtualPath?
        get() = if (segments.isEmpty()) null else VirtualPath(segments.dropLast(1))

    /** `/`-separated, relative to [ROOT]. */
    val relative: String
        get() = segments.joinToString("/")

    /**
     * [name] is appended as a single segment and is not split or checked.
     */
    fun resolve(name: String): VirtualPath = VirtualPath(segments + name)

    override fun toString(): String = "/$relative"

    companion object {
        val ROOT = VirtualPath(emptyList())

        /** Reads [path] relative to [ROOT], whether or not it starts with `/`; a path leading above the root is refused. */
        fun parse(path: String): VirtualPath = VirtualPath(
            path.split('/', '\\').fold(emptyList()) { segments, segment ->
                when (segment) {
                    "", "." -> segments
                    ".." -> {
                        // `..` at the root fails instead of being ignored, so `/a/../../b` throws
                        // rather than becoming `/b`. Both `/` and `\` separate segments.
                        require(segments.isNotEmpty()) { "Path '$path' is outside the sandbox" }
                        segments.dropLast(1)
                    }
                    else -> segments + segment
                }
            }
        )
    }
}
