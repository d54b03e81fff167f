/*
 * Carries a function name, a uuid string and optional string parameters.
 */
package ai.grazie.code.lsp.server.features

data class LLMFunctionResultNotificationParams(
  val function: String,
  val uuid: String,
  val params: List<String>? = null,
)
