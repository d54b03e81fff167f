/*
 * One collected piece of completion context, typed by an id and a display name.
 */
package ai.grazie.code.features.common.completion.context

data class CollectedContext<Path>(val file: Path, val text: String, val origin: String, val type: ContextType)

data class ContextType(val id: String, val name: String)
