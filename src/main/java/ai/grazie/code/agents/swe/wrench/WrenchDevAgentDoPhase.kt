/*
 * Writes the implementation instructions as three markdown bullets into the supplied builder,
 * usable as a markdown block function.
 */
package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.prompt.markdown.MarkdownContentBuilder

internal object WrenchDevAgentDoPhase : (MarkdownContentBuilder) -> Unit {
    override fun invoke(builder: MarkdownContentBuilder) {
        builder.bulleted {
            item("Follow your plan step-by-step updating the state of the project with write tools.")
            // This bullet asks for verification by linting or compilation after each write.
            item("Verify that the changes are correct and work as expected via linting or compilation.")
            item("If something fails, step-back to evaluate the changes.")
        }
    }
}
