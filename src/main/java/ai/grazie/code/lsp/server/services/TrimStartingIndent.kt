package ai.grazie.code.lsp.server.services

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Re-emits the chunks of [source] without the leading indent of the first non-blank line.
 * After a newline, a line indented at least as deep as that first line keeps a single
 * whitespace character before its content; any other line is re-emitted with its own
 * indent written as spaces.
 */
internal class TrimStartingIndent(
    private val source: Flow<String>,
) : suspend (FlowCollector<String>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String>) {
        // baseline is the indent of the first non-blank line, e.g. 4 for "\n    foo"; leading
        // blank lines and that indent are never emitted.
        var baseline: Int? = null         // locked on first non-blank content line
        var countingIndent = true
        var indent = 0
        var hasNewline = false
        source.collect { chunk ->
            var j = 0
            // start restarts at 0 per chunk, so text carried over from the previous chunk is
            // emitted from the chunk head.
            var start = 0
            while (j < chunk.length) {
                val c = chunk[j]
                when {
                    countingIndent -> when {
                        c == '\n' -> { indent = 0; j++ }
                        c.isWhitespace() -> { indent++; j++ }
                        else -> {
                            countingIndent = false
                            baseline = indent
                            start = j
                        }
                    }

                    // At a line start: blank lines emit a bare newline, and the indent count may
                    // span chunks.
                    hasNewline -> when {
                        c == '\n' -> { collector.emit("\n"); indent = 0; j++ }
                        c.isWhitespace() -> { indent++; j++ }
                        else -> {
                            hasNewline = false
                            val lineIndent = indent
                            val base = baseline ?: 0
                            // With baseline 4, a 6-space line keeps one space (" bar") and a
                            // 2-space line emits "  bar"; j >= 1 keeps that character in this
                            // chunk.
                            if (lineIndent > 0 && lineIndent >= base && j >= 1) {
                                // Keep a single whitespace character before the content.
                                start = j - 1
                            } else {
                                if (lineIndent > 0) collector.emit(" ".repeat(lineIndent))
                                start = j
                            }
                        }
                    }

                    c == '\n' -> {
                        collector.emit(chunk.substring(start, j + 1))
                        hasNewline = true
                        indent = 0
                        j++
                    }

                    else -> {
                        // Content is emitted only at a newline or at the chunk's last character.
                        if (j == chunk.length - 1) {
                            collector.emit(chunk.substring(start))
                            return@collect
                        }
                        j++
                    }
                }
            }
        }
    }
}
