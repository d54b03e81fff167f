/*
 * Exception carrying an LSPErrorData payload together with its causing Throwable.
 */
package ai.grazie.code.lsp.server.features

class FailedFutureErrorDataHolder(
    val errorData: LSPErrorData, override val cause: Throwable
) :
    Exception()
