package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.CodeAction

// Code action carrying extra tag ids (see CodeActionTag)
public class CodeActionExtended(title: String) : CodeAction(title) {
  /**
   * Holds CodeActionTag ids as plain Ints; null and an empty list differ.
   */
  public var tags: MutableList<Int>? = null
}
