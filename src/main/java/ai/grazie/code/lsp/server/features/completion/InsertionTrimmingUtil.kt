/*
 * Works out which leading and trailing parts of a completion already exist around the request
 * offset. calculateTrims walks leaves leftward from the character before the offset and rightward
 * from the one at it. At each step it asks EquivalentCodeMatcher whether the candidate starts or
 * ends with the walked text, and records each matching cut position in the caller's lists.
 */
package ai.grazie.code.lsp.server.features.completion

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.leafLeft
import fleet.com.jetbrains.lang.syntax.leafRight
import fleet.com.jetbrains.lang.syntax.length

class InsertionTrimmingUtil {
    companion object {
        /**
         * Calculates how to trim the completion candidate's code
         *
         * @param codeToInsert candidate's code
         * @param rootNode syntax tree root
         * @param treeOffset offset of original request
         * @param prefixTrims destination to add prefix trims into
         * @param suffixTrims destination to add suffix trims into
         */
        fun calculateTrims(
            codeToInsert: CharSequence,
            rootNode: SyntaxNode,
            treeOffset: Long,
            prefixTrims: MutableList<Int>,
            suffixTrims: MutableList<Int>
        ) {
            // Seeding zero and the full length keeps the untrimmed choice in each list even when
            // nothing matches.
            prefixTrims.add(0)
            suffixTrims.add(codeToInsert.length)

            val leftToken = rootNode.leafByOffset(treeOffset - 1)
            val rightToken = rootNode.leafByOffset(treeOffset)

            // calculate prefix trims
            if (leftToken != null) {
                // E.g. a leaf starting at 10 with offset 13 gives 3, so only its first three
                // characters are compared.
                val leftTokenOffset = treeOffset - leftToken.startOffset
                var charactersChecked = 0

                var currToken: SyntaxNode? = leftToken
                // Each pass extends the stretch one leaf leftward. The loop stops once the
                // stretch's non-blank characters reach the candidate's length.
                while (currToken != null && charactersChecked < codeToInsert.length) {
                    charactersChecked += getTextLengthNoWhitespace(currToken)

                    val codeBlock = CodeBlock(
                        currToken,
                        0,
                        leftToken,
                        leftTokenOffset,
                    )
                    val (isEquivalent, equivalentLength) = EquivalentCodeMatcher().checkCodeStartsWith(
                        codeToInsert,
                        codeBlock
                    )
                    if (isEquivalent) {
                        // Checking only the last entry drops consecutive repeats, such as when a
                        // blank leaf leaves the matched length unchanged.
                        if (prefixTrims.lastOrNull() != equivalentLength) {
                            prefixTrims.add(equivalentLength)
                        }
                    }

                    currToken = currToken.leafLeft()
                }
            }

            // calculate suffix trims
            if (rightToken != null) {
                val rightTokenOffset = treeOffset - rightToken.startOffset
                var charactersChecked = 0

                var currToken: SyntaxNode? = rightToken
                while (currToken != null && charactersChecked < codeToInsert.length) {
                    charactersChecked += getTextLengthNoWhitespace(currToken)

                    // The stretch runs from the offset inside rightToken to the end of currToken;
                    // passing currToken.length leaves that leaf uncut.
                    val codeBlock = CodeBlock(
                        rightToken,
                        rightTokenOffset,
                        currToken,
                        currToken.length,
                    )
                    val (isEquivalent, equivalentLength) = EquivalentCodeMatcher().checkCodeEndsWith(
                        codeToInsert,
                        codeBlock
                    )
                    if (isEquivalent) {
                        // Stores where the insertion should end, e.g. for candidate "x)" before an
                        // existing ")", one character matches and 2 - 1 = 1 is added.
                        if (suffixTrims.lastOrNull() != codeToInsert.length - equivalentLength) {
                            suffixTrims.add(codeToInsert.length - equivalentLength)
                        }
                    }

                    currToken = currToken.leafRight()
                }

                // Reverses collection order, e.g. [2, 1] becomes [1, 2]; this happens only when a
                // right leaf exists.
                suffixTrims.reverse()
            }
        }

        /**
         * Counts non-whitespace characters, used only to bound the walks.
         */
        private fun getTextLengthNoWhitespace(node: SyntaxNode) = node.text.count { !it.isWhitespace() }
    }
}
