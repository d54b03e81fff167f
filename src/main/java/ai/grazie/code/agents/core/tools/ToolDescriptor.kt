/*
 * Describes a tool to the model by name, description, and required and optional parameters, each
 * typed by a JSON Schema type name.
 */
package ai.grazie.code.agents.core.tools

class ToolDescriptor(
    val name: String,
    val description: String,
    val requiredParameters: List<ToolParameterDescriptor> = emptyList(),
    val optionalParameters: List<ToolParameterDescriptor> = emptyList(),
)

class ToolParameterDescriptor(
    val name: String,
    val description: String,
    val type: ToolParameterType,
)

/** [name] is the JSON Schema type. */
sealed class ToolParameterType(val name: kotlin.String) {
    object String : ToolParameterType("string")

    object Integer : ToolParameterType("integer")

    object Boolean : ToolParameterType("boolean")

    /**
     * Item types nest, so a list of lists of strings is List(List(String)) and maps to "array".
     */
    class List(val itemsType: ToolParameterType) : ToolParameterType("array")
}
