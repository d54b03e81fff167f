/*
 * Declares two JSON-RPC requests under the "data" segment, each taking dataframe info and
 * answering with a future streaming response.
 */
package ai.grazie.code.lsp.server.features

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment(DATA_PREFIX)
interface DataHandler {
  @JsonRequest(DATA_EXPLAIN_DATAFRAME)
  fun explainDataframe(params: DefaultDataframeOnlyParams): CompletableFuture<BaseStreamingResponse>

  @JsonRequest(DATA_GENERATE_CHART)
  fun generateChart(params: DefaultDataframeOnlyParams): CompletableFuture<BaseStreamingResponse>
}

/**
 * lsp4j joins the segment and each request name with a slash, giving method names such as
 * data/generateChart.
 */
const val DATA_PREFIX = "data"

const val DATA_EXPLAIN_DATAFRAME = "explainDataframe"

const val DATA_GENERATE_CHART = "generateChart"
