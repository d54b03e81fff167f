/*
 * Writes the review instructions as two markdown bullets into the supplied builder, usable as a
 * markdown block function.
 */
package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.prompt.markdown.MarkdownContentBuilder

internal object WrenchDevAgentReviewPhase : (MarkdownContentBuilder) -> Unit {
    override fun invoke(builder: MarkdownContentBuilder) {
        builder.bulleted {
            item("Revise the changes and initial requirements")
            // This bullet extends the review beyond code to build files and scripts.
            item("Ensure that not only code changes has been made, but also that build system, scripts and supporting files were updated.")
        }
    }
}
