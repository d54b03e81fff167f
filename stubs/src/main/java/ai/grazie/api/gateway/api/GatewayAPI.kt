// Stand-in for the Grazie gateway API descriptors (ai.grazie.api.gateway.api): the endpoints and wire classes shared by the
// gateway client and the gateway stand-in. Requests and answers are JSON; a stream answers with one StreamChunk per line.
package ai.grazie.api.gateway.api

import ai.grazie.model.cloud.AuthType
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes

object GatewayAPI {
    const val AUTH_HEADER = "Authorization"
    const val AGENT_HEADER = "Grazie-Agent"

    open class Endpoint(val path: String) {
        fun route(type: AuthType): String = "/${type.name.lowercase()}/v5/$path"

        fun url(server: String, type: AuthType): String = server.trimEnd('/') + route(type)
    }
}

/** One line of a streamed answer: text, or a part of a function call (name and id on the first part of each call). */
data class StreamChunk(val type: String, val content: String, val name: String? = null, val id: String? = null) {
    companion object {
        const val TEXT = "text"
        const val FUNCTION_CALL = "function_call"
    }
}

object LlmAPI {
    /** POST [Request]; answers a stream. */
    object Chat : GatewayAPI.Endpoint("llm/chat/stream/v7") {
        data class Request(val prompt: LLMPromptID, val profile: LLMProfileID, val chat: LLMChat, val parameters: Attributes)
    }

    /** GET; answers a JSON list of LLMProfileDTO. */
    object Profiles : GatewayAPI.Endpoint("llm/profiles/v3")
}

object TaskAPI {
    /** POST a TaskCall; answers a stream. */
    object Stream : GatewayAPI.Endpoint("task/stream/v4")
}
