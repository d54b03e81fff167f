/*
 * Adds to a markdown prompt one line telling the model it can reach the web and should look
 * changing facts up.
 */
package ai.grazie.code.agents.micro.base

import ai.grazie.code.prompt.markdown.MarkdownContentBuilder

@Suppress("FunctionName")
fun MarkdownContentBuilder.OnlineModeEnabled() {
    +"ONLINE MODE: the web can be reached. Where the task depends on facts that may have changed since your training (library versions, APIs, tools), prefer looking them up over assuming."
}
