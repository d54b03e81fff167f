package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.agents.micro.dod.DefinitionOfDonePlanner
import ai.grazie.code.agents.micro.explore.ExploreMicroAgent
import ai.grazie.code.files.vfs.VirtualPath
import ai.grazie.code.prompt.markdown.markdown
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.create

/**
 * SWE agent that solves a task in three steps:
 * 1. Explore the workspace with the exploration agent
 * 2. Generate a Definition of Done from the query and the exploration results
 * 3. Solve the task using the dev agent with the Definition of Done, the query and the exploration results
 */
public class WrenchAgent(
    private val dodAgent: DefinitionOfDonePlanner,
    private val devAgent: WrenchDevAgent,
    private val explorationAgent: ExploreMicroAgent<VirtualPath>,
) {

    public companion object {
        private val logger = LoggerFactory.create(WrenchAgent::class)
    }

    /**
     * Returns the dev agent's result unchanged; any step that throws skips the later ones.
     */
    public suspend fun execute(query: String): String {
        logger.info { "Starting WrenchAgent execution for query: $query" }

        logger.info { "Using ExploreMicroAgent to find relevant repositories" }
        // Exploration is not given the query, and its results feed both later steps, so it must
        // run first.
        val exploration = explorationAgent.execute(null)
        logger.info { "Exploration completed: $exploration" }

        logger.info { "Generating Definition of Done" }
        val definitionOfDoneOutput = dodAgent.execute(query = query, task = markdown {
            h2 ("EXPLORATION RESULTS")
            +exploration
        })
        logger.info { "Definition of Done generated: ${definitionOfDoneOutput.markdown}" }

        logger.info { "Executing development task" }
        // The dev agent gets two documents: the first puts the Definition of Done before the
        // query, the second repeats the exploration results the planner saw.
        val result = devAgent.execute(markdown {
            h2("DEFINITION OF DONE")
            +definitionOfDoneOutput.markdown
            h2("ORIGINAL QUERY")
            +query
        }, markdown {
            h2("EXPLORATION RESULTS")
            +exploration
        })
        logger.info { "Development task completed" }

        return result
    }
}
