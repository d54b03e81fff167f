@file:JvmName("LSPDocumentProviderKt")

package ai.grazie.code.lsp.server.features

import java.nio.file.Path

suspend fun LSPDocumentProvider.charsByPath(path: Path): CharSequence = text(document(path))

suspend fun LSPDocumentProvider.textByPath(path: Path): String = charsByPath(path).toString()
