/*
 * Builds micro agents and composite agents for a project root, and all of them share one event
 * handler and API client. Each factory gets a file system provider and an executor from AgentUtil
 * on its own. Composite factories call the simpler ones, so `dev` builds its own find agent and,
 * when asked to, a web search agent. `wrench` calls `find`, `dev` and `explore`, so it ends up
 * holding several separately built sub-agents. The string constants are ids for these agents.
 */
package ai.grazie.code.lsp.server.features.agents

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.agents.core.event.EventHandler
import ai.grazie.code.agents.micro.dod.code.CodeDODMicroAgent
import ai.grazie.code.agents.micro.explore.ExploreMicroAgent
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgent
import ai.grazie.code.agents.swe.wrench.WrenchAgent
import ai.grazie.code.agents.swe.wrench.WrenchDevAgent
import ai.grazie.code.exec.jvm.JVMSpawnShellExecutionProvider
import ai.grazie.code.exec.tools.execute.ExecuteInHostCommandFeature
import ai.grazie.code.exec.tools.execute.ExecuteInSandboxCommandFeature
import ai.grazie.code.features.websearch.WebSearchFeature
import ai.grazie.code.files.model.search.content.scan.ScanContentSearchProvider
import ai.grazie.code.files.model.search.structure.scan.FilterStructureSearchProvider
import ai.grazie.code.files.vfs.VirtualPath
import java.nio.file.Path

object AgentProvider {
    const val SEARCH_AGENT_ID = "web-search"
    const val FIND_AGENT_ID = "find"
    const val DEV_AGENT_ID = "dev"
    const val EXPLORE_AGENT_ID = "explore"
    /**
     * This holds the same string as DEV_AGENT_ID, so the two ids cannot be told apart by value.
     */
    const val WRENCH_AGENT_ID = "dev"

    fun search(eventHandler: EventHandler, api: SuspendableAPIGatewayClient): WebSearchMicroAgent {
        // Web search needs no file system, only the executor and the API's streaming tasks.
        val executor = AgentUtil.getExecutor(api)
        return WebSearchMicroAgent(WebSearchFeature(api.tasksWithStreamData()), eventHandler, executor, true)
    }

    fun find(
        root: Path, eventHandler: EventHandler, api: SuspendableAPIGatewayClient
    ): FindMicroAgent<VirtualPath> {
        val fileSystem = AgentUtil.getFileSystemProvider(root)
        // Content search and structure search both work over the same file system provider as the
        // agent itself.
        return FindMicroAgent(
            fileSystem,
            ScanContentSearchProvider(fileSystem),
            FilterStructureSearchProvider(fileSystem),
            eventHandler,
            AgentUtil.getExecutor(api)
        )
    }

    fun dev(
        root: Path, upToDate: Boolean, handler: EventHandler, api: SuspendableAPIGatewayClient
    ): WrenchDevAgent {
        val fileSystem = AgentUtil.getFileSystemProvider(root)
        // Web search is included only when upToDate is true; otherwise the dev agent gets null in
        // its place.
        val searchAgent = if (upToDate) search(handler, api) else null
        val findAgent = find(root, handler, api)
        // Commands go through a sandbox layer that wraps direct host execution, which uses the
        // default JVM shell spawning provider.
        val feature = ExecuteInSandboxCommandFeature(
            ExecuteInHostCommandFeature(JVMSpawnShellExecutionProvider.DEFAULT),
            AgentUtil.getExecutor(api),
            fileSystem,
        )
        return WrenchDevAgent(searchAgent, findAgent, feature, fileSystem, handler, AgentUtil.getExecutor(api))
    }

    fun explore(
        root: Path, handler: EventHandler, api: SuspendableAPIGatewayClient
    ): ExploreMicroAgent<VirtualPath> {
        val fileSystem = AgentUtil.getFileSystemProvider(root)
        return ExploreMicroAgent(fileSystem, handler, AgentUtil.getExecutor(api), true)
    }

    fun wrench(
        root: Path, upToDate: Boolean, handler: EventHandler, api: SuspendableAPIGatewayClient
    ): WrenchAgent {
        // Because find is called here and again inside dev, the code agent and the dev agent each
        // hold their own FindMicroAgent instance.
        return WrenchAgent(CodeDODMicroAgent(AgentUtil.getFileSystemProvider(root), find(root, handler, api), handler, AgentUtil.getExecutor(api)), dev(root, upToDate, handler, api), explore(root, handler, api))
    }
}
