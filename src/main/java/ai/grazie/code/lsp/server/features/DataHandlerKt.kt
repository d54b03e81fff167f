@file:JvmName("DataHandlerKt")

package ai.grazie.code.lsp.server.features

const val DATA_PREFIX = "data"

const val DATA_EXPLAIN_DATAFRAME = "explainDataframe"

const val DATA_GENERATE_CHART = "generateChart"
