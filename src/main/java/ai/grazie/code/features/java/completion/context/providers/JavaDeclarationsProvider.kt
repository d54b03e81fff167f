package ai.grazie.code.features.java.completion.context.providers

/**
 * Defaults keep classes, methods, constructors and fields, and leave out imports, comments and
 * private members.
 */
interface JavaDeclarationsProvider<Path> {

  /**
   * Collects all declarations in a file and returns them as a string
   * *without body of methods*.
   */
  suspend fun collectDeclarations(file: Path, options: DeclarationOptions = DeclarationOptions()): String?

  data class DeclarationOptions(
    val imports: Boolean = false,
    val classesAndObjects: Boolean = true,
    val functionAndConstructors: Boolean = true,
    val properties: Boolean = true,
    val comments: Boolean = false,
    val private: Boolean = false,
  )
}
