package ai.grazie.code.lsp.server.features.completion

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Base class for a completion case.
 *
 * Takes the [originalContent] before applying a completion, its parsed [rootNode] and the [offset]
 * where the cursor is located.
 * Generates possible completions using [createCompletionItem].
 *
 * A completed code is created by adding _a completion piece_ to the [originalContent] at the [offset]:
 * it is appended at the end of the line, replaces the rest of the line, or is inserted in the middle of the line.
 *
 * To choose the best possible completion quality, we need to be able to assess it.
 * [createQualityComparer] is an [ICompletionQualityComparer] to find the best completion quality.
 *
 * @param TCompletionQuality output completion quality.
 *
 */
abstract class BaseCompletionCase<TCompletionQuality, TCompletionQualityComparer : ICompletionQualityComparer<TCompletionQuality>>(
    private val originalContent: CharSequence,
    private val rootNode: SyntaxNode,
    private val offset: Long
): CompletionCase {

    /**
     * Create a completion item by applying [createQualityComparer] to all generated code snippets.
     *
     * @param completion code to insert
     */
    override fun createCompletionItem(completion: CharSequence): CompletionResult {
        // The baseline is the unmodified tree with REJECT. An attempt is taken only if it rates
        // better, or equal while still REJECT. When no attempt qualifies, the insert text stays
        // empty.
        var currentQuality: TCompletionQuality = calculateQuality(rootNode)
        var currentInsertText: String = ""
        var currentStrategy: Strategy = Strategy.REJECT
        val qualityComparer: TCompletionQualityComparer = createQualityComparer()

        val (line, lineOffset) = getLineByCursor(originalContent, offset)
        val lineSuffix: String = line.substring(offset.toInt() - lineOffset.toInt()).trimEnd()
        val linePrefix: String = line.substring(0, offset.toInt() - lineOffset.toInt())

        // The regex always matches, possibly empty, at the run of word chars before the cursor.
        // Example: prefix "val fooB" gives index 4 and completionPrefix "fooB". The range then
        // starts 4 chars left of the cursor and the typed part is repeated in the insert text.
        val lastNonAlphaNumericIndex: Int? = "[\\w_]*${'$'}".toRegex().find(linePrefix)?.range?.first
        val completionPrefix: String = lastNonAlphaNumericIndex?.let { linePrefix.substring(it) } ?: ""
        val offsetCorrection: Int = completionPrefix.length
        val startOffset: Long = offset - offsetCorrection
        // The range ends at the trimmed line end. APPEND has no suffix, while REPLACE and INSERT
        // texts include it, so the replaced part is rewritten.
        val endOffset: Long = (offset + lineSuffix.length)

        for (attempt: Triple<CharSequence, TCompletionQuality, Strategy> in allAttempts(lineSuffix, completion, linePrefix)) {
            val qualityCompare: Int = qualityComparer.compare(attempt.second, currentQuality)
            // Among equal qualities the first attempt yielded wins, because a tie only displaces
            // REJECT.
            if (qualityCompare > 0 || qualityCompare == 0 && currentStrategy == Strategy.REJECT) {
                currentInsertText = completionPrefix + attempt.first
                currentStrategy = attempt.third
                currentQuality = attempt.second
                // Attempts are lazy, so stopping here skips parsing the remaining variants.
                if (qualityComparer.isBestQuality(currentQuality)) {
                    break
                }
            }
        }

        // The strategy is sent by enum name, e.g. "APPEND". With REJECT the text is empty, yet the
        // offsets still span the typed prefix and the line suffix.
        return CompletionResult(currentInsertText, currentStrategy.toString(), startOffset, endOffset)
    }

    /**
     * Parse [code] to the server platform [SyntaxNode].
     */
    protected abstract fun parse(code: CharSequence): SyntaxNode

    /**
     * Create a [TCompletionQualityComparer] to compare [TCompletionQuality].
     */
    protected abstract fun createQualityComparer(): TCompletionQualityComparer

    /**
     * Calculate quality for the [node].
     */
    protected abstract fun calculateQuality(node: SyntaxNode): TCompletionQuality

    /**
     * Produces completed code by applying code completion for insertion into position at the end of the line.
     * Returns all possible completion variants along with corresponding quality.
     * The prefix and suffix trims of the completion are calculated by [InsertionTrimmingUtil].
     *
     * @param codeToInsert code completion
     */
    internal fun endOfLineCompletions(codeToInsert: CharSequence): Sequence<Pair<CharSequence, TCompletionQuality>> {
        val prefixTrims = ArrayList<Int>()
        val suffixTrims = ArrayList<Int>()
        // calculateTrims fills both lists in place. Variants are parsed only as the sequence is
        // pulled.
        InsertionTrimmingUtil.calculateTrims(codeToInsert, rootNode, offset, prefixTrims, suffixTrims)
        return sequence(TrimmedInsertionVariants(prefixTrims, suffixTrims, codeToInsert, this))
    }

    /**
     * Like [endOfLineCompletions], but the completion replaces [replacementLength] chars after the [offset].
     * Multi-line completions produce an empty sequence.
     *
     * @param codeToInsert code completion
     * @param replacementLength number of chars to be replaced
     */
    internal fun replaceEndOfLineCompletions(
        codeToInsert: CharSequence,
        replacementLength: Long
    ): Sequence<Pair<CharSequence, TCompletionQuality>> {
        if (codeToInsert.contains('\n')) return emptySequence()
        return sequence(EndOfLineReplacementVariant(codeToInsert, this, replacementLength))
    }

    /**
     * Assemble [TCompletionQuality] of the code with the completion inserted in the middle of a line
     * between [prefix] and [suffix].
     * The common prefix of [codeToInsert] and [suffix] is skipped; if the rest of either is empty
     * or the rest of [codeToInsert] spans several lines, the sequence is empty.
     * If a whitespace is needed to separate the inserted code from the [suffix],
     * the variant with the whitespace is produced first.
     */
    internal fun middleOfLineCompletions(
        prefix: CharSequence,
        codeToInsert: CharSequence,
        suffix: CharSequence):
        Sequence<Pair<CharSequence, TCompletionQuality>> {
        // Example: codeToInsert "bar(x)" and suffix "bar()" share "bar(". Then "x)" is inserted 4
        // chars after the cursor, and the text covering the line rest is "bar(x))".
        val commonPrefix = getCommonPrefix(codeToInsert, suffix)
        val additionalOffset = commonPrefix.length.toLong()

        val codeToInsertEnd: String = codeToInsert.subSequence(commonPrefix.length, codeToInsert.length).toString()
        val suffixEnd: String = suffix.subSequence(commonPrefix.length, suffix.length).toString()

        if (codeToInsertEnd.isNotEmpty() && suffixEnd.isNotEmpty() && '\n' !in codeToInsertEnd) {
            // This is the char left of the insertion point: the last char of the common prefix,
            // else the last char before the cursor. It is null at the line start.
            val char0 = commonPrefix.lastOrNull() ?: prefix.lastOrNull()
            val char1 = codeToInsertEnd.last()
            val char2 = suffixEnd.first()
            return sequence {
                // The spaced variant is yielded first, so it wins a quality tie in
                // createCompletionItem.
                if (isWsNeededBetweenCharacters(char0, char1, char2)) {
                    yield(
                        Pair(
                            "$commonPrefix$codeToInsertEnd $suffixEnd",
                            insertCompletion("$codeToInsertEnd ", additionalOffset)
                        )
                    )
                }
                yield(
                    Pair(
                        "$commonPrefix$codeToInsertEnd$suffixEnd",
                        insertCompletion(codeToInsertEnd, additionalOffset)
                    )
                )
            }
        }
        return emptySequence()
    }

    /**
     * Quality of the code with [completion] inserted at [additionalOffset] chars after the [offset].
     */
    internal fun insertCompletion(completion: CharSequence, additionalOffset: Long = 0): TCompletionQuality {
        // Each call rebuilds and reparses the whole document, so every variant costs one full
        // parse.
        val totalOffset = (offset + additionalOffset).toInt()
        return "${originalContent.subSequence(0, totalOffset)}${completion}${
            originalContent.subSequence(totalOffset, originalContent.length)
        }".let(
            ::parse
        ).let(::calculateQuality)
    }

    /**
     * Like [insertCompletion], but generate code as [completion] replaces [replacementLength] chars after a [offset]
     */
    internal fun replaceCompletion(completion: CharSequence, replacementLength: Long): TCompletionQuality {
        val startOffset = offset.toInt()
        // Example: offset 10 and replacementLength 3 drop chars 10..12 and put the completion in
        // their place.
        val endOffset = startOffset + replacementLength.toInt()
        return "${originalContent.subSequence(0, startOffset)}${completion}${
            originalContent.subSequence(endOffset, originalContent.length)
        }".let(
            ::parse
        ).let(::calculateQuality)
    }

    /**
     * A space is never needed next to a space or a dot. Before a word char, it is needed only when
     * char0 is absent or not a word char. Otherwise it is needed only when an operator or brace
     * from spacedSymbols is on either side. Example: char0 '(' with char1 'a' and char2 'b' gives
     * true.
     */
    private fun isWsNeededBetweenCharacters(char0: Char?, char1: Char, char2: Char): Boolean {
        val nonSpacedSymbols: String = " ."
        return when {
            char1 in nonSpacedSymbols || char2 in nonSpacedSymbols -> false
            char2.isLetterOrDigit() || char2 == '_' -> {
                char0 == null || !char0.isLetterOrDigit() && char0 != '_'
            }
            else -> {
                val spacedSymbols: String = "+-*/%{}?"
                char1 in spacedSymbols || char2 in spacedSymbols
            }
        }
    }

    /**
     * Lines are split on \n only, so a \r stays in the line. A cursor exactly at a line end
     * belongs to that line. Example: "ab\ncd" with offset 2 gives ("ab", 0), and with offset 3
     * gives ("cd", 3). An offset past the content length throws.
     */
    private fun getLineByCursor(content: CharSequence, cursorOffset: Long): Pair<String, Long> {
        var offset = 0
        content.split("\n").forEach { line ->
            val lineStartOffset = offset
            val lineEndOffset = offset + line.length
            if (cursorOffset.toInt() <= lineEndOffset && cursorOffset.toInt() >= lineStartOffset) {
                return Pair(line, lineStartOffset.toLong())
            }
            offset += line.length + 1
        }
        throw IllegalArgumentException("Cursor offset out of bounds")
    }

    /**
     * True when the chars of s1 appear in s2 in order, gaps allowed. An empty s1 is always true.
     * Example: ")" in "x)" is true, and ");" in ";)" is false.
     */
    internal fun isSubSequence(s1: CharSequence, s2: CharSequence): Boolean {
        val m = s1.length
        val n = s2.length
        if (m > n) return false

        // Checking if s1 is subsequence of s2
        var i = 0
        var j = 0
        while (i < m && j < n) {
            if (s1[i] == s2[j]) i++
            j++
        }

        return (i == m)
    }

    private fun getCommonPrefix(s1: CharSequence, s2: CharSequence): CharSequence {
        val m = s1.length
        val n = s2.length

        var i = 0
        var j = 0
        val prefix = StringBuilder()
        while (i < m && j < n && s1[i] == s2[j]) {
            prefix.append(s1[i])
            i++
            j++
        }
        return prefix.toString()
    }

    private enum class Strategy {
        APPEND, REPLACE, INSERT, REJECT
    }

    /**
     * Exactly one strategy is tried per call. APPEND applies when only whitespace follows the
     * cursor, REPLACE when the suffix fits in order into the completion, and INSERT otherwise.
     */
    private fun allAttempts(
        lineSuffix: String,
        completion: CharSequence,
        linePrefix: String
    ): Sequence<Triple<CharSequence, TCompletionQuality, Strategy>> {
        return sequence {
            if (lineSuffix.isEmpty()) {
                yieldAll(
                    endOfLineCompletions(completion).map {
                        Triple(
                            it.first,
                            it.second,
                            Strategy.APPEND
                        )
                    }
                )
            } else if (isSubSequence(lineSuffix, completion.trimEnd())) {
                // Trailing whitespace of the completion is dropped for both the subsequence test
                // and the replacement text.
                yieldAll(
                    replaceEndOfLineCompletions(
                        completion.trimEnd(),
                        lineSuffix.length.toLong()
                    ).map {
                        Triple(
                            it.first,
                            it.second,
                            Strategy.REPLACE
                        )
                    }
                )
            } else {
                yieldAll(
                    middleOfLineCompletions(
                        linePrefix,
                        completion,
                        lineSuffix
                    ).map {
                        Triple(
                            it.first,
                            it.second,
                            Strategy.INSERT
                        )
                    }
                )
            }
        }

    }
}
