package ai.grazie.code.insight.psi.fleet

import ai.grazie.code.files.model.Language

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Interface defining methods to parse documents and retrieve their syntax nodes.
 * It is meant to provide 'raw' syntax node.
 */
interface SyntaxNodeProvider<in Path> {

  /**
   * Parses the document identified by the given path and returns a Fleet syntax node.
   *
   * @param path The file path or document identifier.
   * @return The Fleet syntax node representing the parsed document.
   */
  suspend fun parse(path: Path): SyntaxNode?

  /**
   * Parses the given text to return a Psi Fleet node.
   *
   * @param charSequence The text to parse.
   * @param language The language of the text.
   * @return The root Psi Fleet node or null if parsing fails.
   */
  suspend fun parse(charSequence: CharSequence, language: Language): SyntaxNode?
}
