/*
 * Pairs a model's display name with its id; data-class equality compares both.
 */
package ai.grazie.code.lsp.server.features

data class Model(
    val modelName: String,
    val modelId: String
)
