/*
 * Holds the criteria of a finished task and renders them as a numbered markdown list. Structure
 * tells a model how to write one, both as a JSON schema for structured output and as prose with an
 * example. It also parses the criteria array back out of the model's text.
 */
package ai.grazie.code.agents.micro.dod

import ai.grazie.code.prompt.markdown.MarkdownContentBuilder
import ai.grazie.code.prompt.markdown.markdown
import ai.jetbrains.code.prompt.params.LLMParams
import com.google.gson.JsonParser

/** The criteria that tell when a task is complete. */
data class DefinitionOfDone(val criteria: List<String>) {
    val markdown: String
        get() = markdown {
            numbered {
                criteria.forEach { item(it) }
            }
        }

    /** How a model writes a [DefinitionOfDone]: a JSON object of [schema]. */
    object Structure {
        val id: String = "DefinitionOfDone"

        val schema: LLMParams.Schema = LLMParams.Schema(
            name = id,
            json = """{"type":"object","properties":{"criteria":{"type":"array","items":{"type":"string"},""" +
                """"description":"Specific, verifiable criteria; all must hold for the task to be done"}},"required":["criteria"]}""",
        )

        fun definition(builder: MarkdownContentBuilder) = with(builder) {
            +"A JSON object with the field `criteria`: an array of strings, each one specific, verifiable criterion. For example:"
            +"```json"
            +"""{"criteria": ["The project compiles", "The tests of module X pass"]}"""
            +"```"
        }

        fun parse(text: String): DefinitionOfDone {
            require('{' in text) { "No JSON object in: $text" }
            // Keeps the span from the first '{' to the last '}', dropping text around the object:
            // 'Done: {"criteria":["a"]} ok' parses as {"criteria":["a"]}. Without a closing '}'
            // after the first '{', or without a criteria field, parsing throws.
            val json = text.substring(text.indexOf('{'), text.lastIndexOf('}') + 1)
            return DefinitionOfDone(JsonParser.parseString(json).asJsonObject.getAsJsonArray("criteria").map { it.asString })
        }
    }

    companion object {
        val structure: Structure = Structure
    }
}
