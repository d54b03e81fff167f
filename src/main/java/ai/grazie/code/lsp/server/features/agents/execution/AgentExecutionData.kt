package ai.grazie.code.lsp.server.features.agents.execution

/**
 * Applies the given update function to this `AgentInteractiveExecutionData` and all its nested children recursively.
 *
 * This method processes the current node and its children (including nested `AgentInteractiveExecutionData` instances),
 * applying the provided update function at each level of the hierarchy. The result is a new instance of
 * `AgentInteractiveExecutionData` with updated data at all levels.
 *
 * @param update A function that takes an `InteractiveExecutionData` instance and returns an updated version of it.
 * @return A new `AgentInteractiveExecutionData` instance with the update function applied to all levels of the hierarchy.
 */
fun AgentInteractiveExecutionData.updateRecursively(update: (InteractiveExecutionData) -> InteractiveExecutionData):
        AgentInteractiveExecutionData {
    // Agent children recurse and get update applied inside that call, so every node is updated
    // exactly once.
    val updatedChildren = children.map { data ->
        if (data is AgentInteractiveExecutionData) data.updateRecursively(update) else update(data)
    }
    // The parent is updated last, so update sees its already-updated children. Given an
    // AgentInteractiveExecutionData, update must return one, or this cast throws
    // ClassCastException.
    return update(copy(children = updatedChildren)) as AgentInteractiveExecutionData
}
