// Stand-in for the Grazie model library's v5 auth data (ai.grazie.model.auth.v5): the user's token and the client agent.
package ai.grazie.model.auth.v5

import ai.grazie.model.auth.GrazieAgent

data class AuthData(val token: String, val grazieAgent: GrazieAgent? = null)
