/*
 * Declares the JSON-RPC request vcs/generateCommitMessage, answered asynchronously with a
 * BaseStreamingResponse; the segment and method names come from the constants below.
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import java.util.concurrent.CompletableFuture

@JsonSegment(VCS_PREFIX)
interface VcsHandler {

    @JsonRequest(VCS_GENERATE_COMMIT_MESSAGE)
    fun generateCommitMessage(params: GenerateCommitMessageParams): CompletableFuture<BaseStreamingResponse>
}

const val VCS_PREFIX = "vcs"
const val VCS_GENERATE_COMMIT_MESSAGE = "generateCommitMessage"
