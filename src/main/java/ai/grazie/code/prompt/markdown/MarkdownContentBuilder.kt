/*
 * Builds Markdown as a list of lines through a DSL, and markdown joins the lines with "\n". List
 * items are built in two steps: each item's nested block is first rendered to its own string, then
 * added under the item's marker.
 */
package ai.grazie.code.prompt.markdown

fun markdown(block: MarkdownContentBuilder.() -> Unit): String = MarkdownContentBuilder().apply(block).build()

class MarkdownContentBuilder {
    private val lines = mutableListOf<String>()

    operator fun String.unaryPlus() {
        lines += this
    }

    fun newline() {
        lines += ""
    }

    fun br() = newline()

    fun h1(text: String) {
        lines += "# $text"
    }

    fun h2(text: String) {
        lines += "## $text"
    }

    fun blockquote(text: String) {
        lines += text.lines().map { "> $it" }
    }

    // The marker gets the zero-based index, so numbering starts at "1. ".
    fun numbered(block: ListBuilder.() -> Unit) = list(block) { "${it + 1}. " }

    fun bulleted(block: ListBuilder.() -> Unit) = list(block) { "- " }

    private fun list(block: ListBuilder.() -> Unit, marker: (Int) -> String) {
        ListBuilder().apply(block).items.forEachIndexed { index, (text, content) ->
            val prefix = marker(index)
            lines += prefix + text
            // Nested lines are indented by the marker's width so they align with the item text;
            // for example, "10. " gives four spaces. Blank nested lines are dropped.
            lines += content.lines().filter { it.isNotEmpty() }.map { " ".repeat(prefix.length) + it }
        }
    }

    internal fun build(): String = lines.joinToString("\n")

    class ListBuilder {
        internal val items = mutableListOf<Pair<String, String>>()

        fun item(text: String, block: MarkdownContentBuilder.() -> Unit = {}) {
            items += text to markdown(block)
        }
    }
}
