/*
 * Builds a message from the entity's type and name, ending in "not found."
 */
package ai.grazie.code.lsp.server.services

internal class ObjectNotFoundMessage(private val entity: Entity) : () -> String {
    override fun invoke(): String = "${entity.entityType} ${entity.entityName} not found."
}
