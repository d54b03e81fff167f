/*
 * Joins a plain set of element types with a TokenSet by `+`, giving their union.
 */
package ai.grazie.code.features.common.resolve

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

operator fun Set<IElementType>.plus(other: TokenSet): TokenSet = TokenSet.orSet(TokenSet.create(*toTypedArray()), other)
