/*
 * Wraps one DataframeInfo, the only input both data requests take.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.model.task.library.v2.data.DataframeInfo

data class DefaultDataframeOnlyParams(val dataframeInfo: DataframeInfo)
