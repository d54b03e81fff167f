/*
 * Writes the assessment instructions as a markdown bullet list into the builder it is given, and
 * can be passed wherever a MarkdownContentBuilder block is expected.
 */
package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.agents.micro.base.ThinkTool
import ai.grazie.code.prompt.markdown.MarkdownContentBuilder

internal object WrenchDevAgentAssessmentPhase : (MarkdownContentBuilder) -> Unit {
    override fun invoke(builder: MarkdownContentBuilder) {
        builder.bulleted {
            item("Analyze the task description and the definition of done for it.")
            item("Verify that the project in healthy state and setup the environment.")
            item("Determine overall state of the project and the main things that affect what needs to be done.")
            // Interpolating ThinkTool.name keeps this bullet naming the tool as ThinkTool defines
            // it.
            item("Document your summary findings utilizing '${ThinkTool.name}'")
        }
    }
}
