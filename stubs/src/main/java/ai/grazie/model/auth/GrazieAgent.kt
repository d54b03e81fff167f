// Stand-in for the Grazie model library's client agent (ai.grazie.model.auth): the name and version sent with each request.
package ai.grazie.model.auth

data class GrazieAgent(val name: String, val version: String)
