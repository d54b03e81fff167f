/*
 * Finds a file's language through the JVM language provider. It is a suspend function of a
 * coroutine scope and ignores that scope.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

internal class FileLanguage(
  private val file: Path,
) : suspend (CoroutineScope) -> Language {
  override suspend fun invoke(scope: CoroutineScope): Language {
    return JVMLanguageProvider.language(file)
  }
}
