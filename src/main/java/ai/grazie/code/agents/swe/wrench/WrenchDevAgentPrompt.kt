/*
 * Adds one system message to a prompt builder, written with a markdown builder, that tells the
 * model how to change a code base. The message has an intro, a numbered five-phase workflow, a
 * bulleted list of key principles and a short response format. Because the object is a function of
 * PromptBuilder, it can be passed wherever such a setup function is accepted.
 */
package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.agents.micro.base.ThinkTool
import ai.grazie.code.prompt.markdown.markdown
import ai.jetbrains.code.prompt.dsl.PromptBuilder

internal object WrenchDevAgentPrompt : (PromptBuilder) -> Unit {
    override fun invoke(prompt: PromptBuilder) {
        prompt.system {
            markdown {
                +"You are a highly skilled programmer tasked with updating provided code base in line with the provided task."

                h2("PHASED DEVELOPMENT WORKFLOW")
                +"Use ${ThinkTool.name} to document your decisions and results for each phase."
                +"The phases of the development workflow are outlined below:"
                newline()
                // Numbering follows call order, so reordering these calls changes the phase order
                // the model is told to follow; each item pairs a title with its phase object.
                numbered {
                    item("ASSESSMENT PHASE", WrenchDevAgentAssessmentPhase)
                    item("PLANNING PHASE", WrenchDevAgentPlanningPhase)
                    item("DO PHASE", WrenchDevAgentDoPhase)
                    item("REVIEW PHASE", WrenchDevAgentReviewPhase)
                    item("FINAL VERIFICATION", WrenchDevAgentFinalVerification)
                }

                br()
                h2("KEY PRINCIPLES")
                bulleted {
                    item("Perform the changes right in the codebase, you MUST NOT generate patch. The result of you work changes RIGHT IN THE CODE.")

                    item("Conclude once the verification confirms that all requirements are satisfied.")

                    item("Make sure that the changes are tested and work as expected.")
                }

                br()
                h2("RESPONSE FORMAT")
                +"Outline what has been done, how and what steps were made"
            }
        }
    }
}
