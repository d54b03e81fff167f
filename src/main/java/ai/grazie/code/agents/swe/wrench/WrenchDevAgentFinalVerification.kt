/*
 * Writes the final-verification instructions as three markdown bullets into the supplied builder,
 * usable as a markdown block function.
 */
package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.prompt.markdown.MarkdownContentBuilder

internal object WrenchDevAgentFinalVerification : (MarkdownContentBuilder) -> Unit {
    override fun invoke(builder: MarkdownContentBuilder) {
        builder.bulleted {
            item("Once all changes are made, verify that the project builds and runs as expected.")
            item("Run the tests to ensure that the changes didn't break anything.")
            // The last bullet sends failures back to the plan, not straight to new edits.
            item("If any issues are found, update the plan as needed.")
        }
    }
}
