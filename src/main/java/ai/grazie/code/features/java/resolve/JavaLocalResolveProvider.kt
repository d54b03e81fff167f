/*
 * Configures the shared local-resolve logic for Java by supplying three things to the base class:
 * the Java language tag, the identifier token type, and two node-type sets. It adds no behaviour
 * of its own.
 */
package ai.grazie.code.features.java.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.lang.java.JavaParserDefinition
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

class JavaLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {

    override val language: Language = Language.java
    override val identifierType: IElementType = JavaTokenType.IDENTIFIER
    /**
     * The scope set lists code blocks, methods, classes and the Java file node itself. The file
     * node covers declarations that sit directly at the top of a file.
     */
    override val scopeDefinitionElementTypes: TokenSet = TokenSet.create(
        JavaElementType.BASIC_CODE_BLOCK,
        JavaElementType.METHOD,
        JavaElementType.CLASS,
        JavaParserDefinition.JAVA_FILE,
    )

    /**
     * These are the declaration kinds a name may be matched against: fields, locals, parameters,
     * classes and methods.
     */
    override val matchNodeTypes: TokenSet = TokenSet.create(
        JavaElementType.FIELD,
        JavaElementType.BASIC_LOCAL_VARIABLE,
        JavaElementType.BASIC_PARAMETER,
        JavaElementType.CLASS,
        JavaElementType.METHOD,
    )
}
