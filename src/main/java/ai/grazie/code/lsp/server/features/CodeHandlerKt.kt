@file:JvmName("CodeHandlerKt")

package ai.grazie.code.lsp.server.features

const val CODE_PREFIX = "code"
const val CODE_DOCUMENT = "document"
const val CODE_REWRITE = "rewrite"
const val CODE_FIND_ERRORS = "findErrors"
const val CODE_GENERATE = "generate"
const val CODE_EXPLAIN = "explain"
const val CODE_CONVERT_SNIPPET = "convertSnippet"
