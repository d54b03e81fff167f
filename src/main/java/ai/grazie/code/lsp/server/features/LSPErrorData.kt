/*
 * Holds error details (status code, optional stack trace and extra data), which a Builder sets one
 * at a time before building them.
 */
package ai.grazie.code.lsp.server.features

open class LSPErrorData internal constructor(
  val stackTrace: String? = null,
  val statusCode: Int = -32603, // means Internal Error
  val additionalData: Map<String, Any?>? = null,
) {
  override fun toString(): String {
    return "Status Code: $statusCode\n" +
           "Stack Trace: $stackTrace\n" +
           "Additional Data: $additionalData\n"
  }

  class Builder {
    private var stackTrace: String? = null
    private var statusCode: Int = -32603 // means Internal Error
    private var additionalData: MutableMap<String, Any?> = mutableMapOf()

    /**
     * Each with-method returns this builder through apply, so calls can be chained.
     */
    fun withStackTrace(stackTrace: String) = apply { this.stackTrace = stackTrace }
    fun withStatusCode(statusCode: Int) = apply { this.statusCode = statusCode }
    /**
     * Writing the same key twice keeps only the last value.
     */
    fun withAdditionalData(key: String, value: Any?) = apply { this.additionalData[key] = value }
    /**
     * An empty map becomes null, and a non-empty one is copied with toMap, so later builder calls
     * leave the built object unchanged.
     */
    fun build() = LSPErrorData(stackTrace, statusCode, if (additionalData.isEmpty()) null else additionalData.toMap())
  }
}
