package ai.grazie.code.files.model.filter

/** Reads a glob: `*` and `?` stay within a path segment, `**` spans segments (also none when followed by `/`), `[...]` is a character class (`[!...]` negated). */
internal fun globToRegex(glob: String): Regex {
    val regex = StringBuilder()
    var i = 0
    while (i < glob.length) {
        when {
            glob.startsWith("**/", i) -> regex.append("(?:.*/)?").also { i += 2 }
            glob.startsWith("**", i) -> regex.append(".*").also { i += 1 }
            glob[i] == '*' -> regex.append("[^/]*")
            glob[i] == '?' -> regex.append("[^/]")
            // The search for `]` starts at i + 2, so a class holds at least one char; a `[` with
            // no such `]` is taken literally.
            glob[i] == '[' && glob.indexOf(']', i + 2) > 0 -> {
                val end = glob.indexOf(']', i + 2)
                val chars = glob.substring(i + 1, end)
                regex.append('[').append(if (chars.startsWith('!')) "^" + chars.drop(1) else chars).append(']')
                i = end
            }
            else -> regex.append(Regex.escape(glob[i].toString()))
        }
        i++
    }
    return Regex(regex.toString())
}
