/*
 * Gathers a file's imports by reading its text, parsing it as Python and mapping every descendant
 * node to a flow of imported names, joined in tree order. The internal helpers read import
 * elements and from-import statements. They require the matching node type and throw otherwise, so
 * callers must filter nodes first. Dotted names become lists of parts, and the leading dots of
 * relative imports are kept as "." entries.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat

/** Collects the imports of Python files from their parsed syntax tree. */
class PsiPythonImportsProvider<Path>(
  private val documentProvider: DocumentProvider<Path, *>,
  private val languageProvider: LanguageProvider<Path>,
  private val syntaxNodeProvider: SyntaxNodeProvider<Path>
) : ImportsProvider<Path> {

  private val language = Language.python

  override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
    // A file with no document text yields no imports and is never parsed.
    val text = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
    val root = syntaxNodeProvider.parse(text, language)

    // flatMapConcat collects each node's flow to completion before starting the next, which keeps
    // source order.
    return root.descendants().asFlow().flatMapConcat(ImportedNamesOfStatement(this))
  }

  override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

  // assumes node is an import element
  internal fun extractImportElementNameAndTarget(node: SyntaxNode): Pair<SyntaxNode, SyntaxNode?>? {
    require(node.type == PyElementTypes.IMPORT_ELEMENT)
    val name = node.findFirstChild(PyElementTypes.REFERENCE_EXPRESSION) ?: return null
    // The target expression child is optional, so the second value may be null.
    return name to node.findFirstChild(PyElementTypes.TARGET_EXPRESSION)
  }

  // assumes node is from_import_statement
  internal fun extractFromImportStatementSource(node: SyntaxNode): List<String>? {
    require(node.type == PyElementTypes.FROM_IMPORT_STATEMENT)
    val sequence = node.children()
    val beforeImports = sequence.takeWhile(BeforeImportKeyword)

    // Compute type of import from count ( 0 is absolute, >0 is relative ) and name of package e.g.:
    // from .foo.bar import * # relative, foo.bar
    // from foo.bar import * # absolute, foo.bar
    // from . import * # relative
    val relative = beforeImports.count { it.type == PyTokenTypes.DOT }
    val packages = beforeImports.firstOrNull { it.type == PyElementTypes.REFERENCE_EXPRESSION }

    // Example: "from ..foo.bar import x" gives two dots and then the parts of "foo.bar", so the
    // result is [".", ".", "foo", "bar"].
    val source = MutableList(relative) { "." }
    if (packages != null) {
      source += toImportedQualifiedNameSource(packages)
    }

    // When there are neither dots nor a package name, the result is null rather than an empty
    // list.
    return source.ifEmpty { null }
  }

  internal fun toImportedQualifiedNameSource(node: SyntaxNode): List<String> {
    return node.text.split('.')
  }
}
