/*
 * Builds, only when invoked, a log line saying whether multiline completion suits.
 */
package ai.grazie.code.lsp.server.features

internal class MultilineSuitabilityLogMessage(private val isMultiline: Boolean) : () -> String {
    override fun invoke(): String = "isSuitableForMultiline: $isMultiline"
}
