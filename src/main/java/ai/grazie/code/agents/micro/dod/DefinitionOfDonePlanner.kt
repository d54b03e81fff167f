package ai.grazie.code.agents.micro.dod

/**
 * This is the only operation; implementations return the criteria as a [DefinitionOfDone].
 */
interface DefinitionOfDonePlanner {
    /** The definition of done for [query]; [task] is what is known about it (e.g. the exploration of the repository). */
    suspend fun execute(query: String, task: String): DefinitionOfDone
}
