/*
 * Sets up same-file resolution for Kotlin. Identifier tokens are the names; blocks, functions,
 * classes, objects, lambdas and the file are the scopes searched outward; properties, functions,
 * classes, objects and parameters are the definitions.
 */
package ai.grazie.code.features.kotlin.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

class KotlinLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {

    override val language: Language = Language.kotlin
    override val identifierType: IElementType = KtTokens.IDENTIFIER
    /**
     * FUN and CLASS are both scopes and definitions. A nested function or class is therefore found
     * as a name of its enclosing scope, while its own parameters and members are found only from
     * inside it.
     */
    override val scopeDefinitionElementTypes: TokenSet = TokenSet.create(
        KtNodeTypes.BLOCK,
        KtNodeTypes.FUN,
        KtNodeTypes.CLASS,
        KtNodeTypes.OBJECT_DECLARATION,
        KtNodeTypes.LAMBDA_EXPRESSION,
        KtNodeTypes.FILE,
    )

    override val matchNodeTypes: TokenSet = TokenSet.create(
        KtNodeTypes.PROPERTY,
        KtNodeTypes.FUN,
        KtNodeTypes.CLASS,
        KtNodeTypes.OBJECT_DECLARATION,
        KtNodeTypes.VALUE_PARAMETER,
    )
}
