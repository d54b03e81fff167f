/*
 * Checks whether inserted code begins or ends with the same text as a run of syntax-tree leaves,
 * ignoring whitespace between tokens. Both public entry points feed checkEquivalent, which walks
 * leaves rightward or leftward from one boundary leaf to the other. On the way it cuts the
 * boundary leaves at their offsets and consumes matching characters from the corresponding end of
 * the inserted text. The result pairs a match flag with the number of characters consumed.
 */
package ai.grazie.code.lsp.server.features.completion

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafLeft
import fleet.com.jetbrains.lang.syntax.leafRight
import kotlin.math.abs

class EquivalentCodeMatcher {

    private enum class Direction {
        LeftToRight,
        RightToLeft
    }

    /**
     * Matches leaves from tokenStart rightward against the front of code, e.g. code "foo(x)"
     * against leaves "foo" and "(" yields (true, 4).
     */
    fun checkCodeStartsWith(
        code: CharSequence,
        codeBlock: CodeBlock
    ): Pair<Boolean, Int> {
        return checkEquivalent(
            Direction.LeftToRight,
            codeBlock.tokenStart,
            codeBlock.tokenStartOffset,
            codeBlock.tokenEnd,
            codeBlock.tokenEndOffset,
            code
        )
    }

    /**
     * Walks from tokenEnd leftward and reads code backwards, so the count is measured from its
     * last character.
     */
    fun checkCodeEndsWith(
        code: CharSequence,
        codeBlock: CodeBlock
    ): Pair<Boolean, Int> {
        return checkEquivalent(
            Direction.RightToLeft,
            codeBlock.tokenEnd,
            codeBlock.tokenEndOffset,
            codeBlock.tokenStart,
            codeBlock.tokenStartOffset,
            code
        )
    }

    private fun checkEquivalent(
        direction: Direction,
        startToken: SyntaxNode,
        startTokenOffset: Long,
        endToken: SyntaxNode,
        endTokenOffset: Long,
        textToInsert: CharSequence
    ): Pair<Boolean, Int> {
        // Starts at the end the direction reads from and may step past the other end, where
        // tryReadCurrent yields null.
        var positionInText = if (direction == Direction.LeftToRight) 0 else textToInsert.length - 1

        fun tryReadCurrent(): Char? {
            return if (0 <= positionInText && positionInText < textToInsert.length) {
                textToInsert[positionInText]
            } else null
        }

        fun moveNext() {
            when (direction) {
                Direction.LeftToRight -> positionInText += 1
                Direction.RightToLeft -> positionInText -= 1
            }
        }

        var token = startToken
        while (true) {
            // Whitespace in the inserted text before each leaf is skipped and still counts toward
            // the result.
            while (true) {
                val char = tryReadCurrent() ?: break
                if (!char.isWhitespace()) break
                moveNext()
            }

            if (!isTokenWhitespaceOrComment(token)) {
                var text = token.text.toString()

                // Offset 0 or the full length keeps the whole leaf; otherwise the walking side is
                // kept, e.g. offset 2 of "foobar" keeps "obar" rightward, "fo" leftward.
                if (token == startToken && startTokenOffset in 1..(text.length - 1)) {
                    text = if (direction == Direction.LeftToRight) {
                        text.subSequence(startTokenOffset.toInt(), text.length).toString()
                    } else {
                        text.subSequence(0, startTokenOffset.toInt()).toString()
                    }
                }

                // When start and end are the same leaf, this cut applies to the already clipped
                // text.
                if (token == endToken && endTokenOffset in 1..(text.length - 1)) {
                    text = if (direction == Direction.LeftToRight) {
                        text.subSequence(0, endTokenOffset.toInt()).toString()
                    } else {
                        text.subSequence(endTokenOffset.toInt(), text.length).toString()
                    }
                }

                // Only the ends of the leaf text are trimmed, so inner characters must match
                // exactly; running out of inserted text fails because null never equals a
                // character.
                for (char in text.trim().let {
                    if (direction == Direction.LeftToRight) it.asSequence() else it.toList()
                        .asReversed().asSequence()
                }) {
                    if (tryReadCurrent() != char) return Pair(false, 0)
                    moveNext()
                }
            }

            if (token == endToken) break
            // The walk also stops early if the tree has no further leaf in that direction.
            token = (if (direction == Direction.LeftToRight) token.leafRight() else token.leafLeft()) ?: break
        }

        // Distance moved from the starting end, e.g. after reading "foo(" left to right the
        // position is 4.
        return Pair(true, abs(positionInText - if (direction == Direction.LeftToRight) 0 else textToInsert.length - 1))
    }

    /**
     * A leaf counts as skippable only when its text is blank after trimming.
     */
    fun isTokenWhitespaceOrComment(token: SyntaxNode): Boolean {
        return token.text.toString().trim().isEmpty()
    }
}
