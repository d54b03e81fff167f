/*
 * Writes the planning instructions as three markdown bullets into the supplied builder, usable as
 * a markdown block function.
 */
package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.agents.micro.base.ThinkTool
import ai.grazie.code.prompt.markdown.MarkdownContentBuilder

internal object WrenchDevAgentPlanningPhase : (MarkdownContentBuilder) -> Unit {
    override fun invoke(builder: MarkdownContentBuilder) {
        builder.bulleted {
            item("Understand the correct way to verify the changes -- how to compile project, how to test, etc.")
            item("Gather the context needed to form an appropriate plan")
            // ThinkTool.name is interpolated so the bullet names the tool as ThinkTool defines it.
            item("Come up with the plan and document it via '${ThinkTool.name}'")
        }
    }
}
