package ai.grazie.code.lsp.server.services

/**
 * Enum representing the different capabilities that the CodeEngineServer can offer.
 * Each capability is associated with a specific string value.
 *
 * @param value [String] representation of the capability.
 */
enum class Capabilities(val value: String) {
    /**
     * Use value rather than name when the lowercase capability string is needed.
     */
    COMPLETION("completion"),
    DOCUMENTATION("documentation"),
}
