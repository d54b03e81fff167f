package ai.grazie.code.insight.psi.fleet

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.charsByPath

import com.github.benmanes.caffeine.cache.Cache
import com.github.benmanes.caffeine.cache.Caffeine

import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode

import java.util.concurrent.TimeUnit

/**
 * A cached provider for Fleet PSI syntax nodes.
 *
 * This class provides a way to parse documents and retrieve their syntax nodes, caching the parsed results.
 * The parsing process uses the provided language provider, document provider, and a map of PSI parsers
 * with Fleet-specific syntax nodes.
 *
 * @param Path The type representing the file paths or document identifiers.
 * @property languageProvider Provides the language for a given file path.
 * @property documentProvider Provides the document content for a given file path.
 * @property psiParsers A map of languages to Fleet PSI parsers.
 * @property cacheMaxSize The maximum size of the cache for syntax nodes (default is 10000).
 */
class CachedSyntaxNodeProvider<Path : Any>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val psiParsers: Map<Language, () -> FleetPsiParser>,
    cacheMaxSize: Long = 10_000,
) : SyntaxNodeProvider<Path> {

  /**
   * Cache for storing parsed Fleet syntax nodes, keyed weakly by the parsed text.
   */
  private val cache: Cache<CharSequence, SyntaxNode> = Caffeine.newBuilder()
      .expireAfterWrite(10, TimeUnit.MINUTES)
      .maximumSize(cacheMaxSize)
      .weakKeys()
      .build()

  /**
   * Parses the document identified by the given path and returns a Fleet syntax node.
   *
   * @param path The file path or document identifier.
   * @return The Fleet syntax node representing the parsed document.
   * @throws IllegalStateException if the document text or parser cannot be retrieved.
   */
  override suspend fun parse(path: Path): SyntaxNode? {
    val language = languageProvider.language(path)

    // A null text from the document provider throws rather than returning null.
    val charSequence = documentProvider.charsByPath(path)
        ?: error("Failed to retrieve text for the given path: $path")

    return parse(charSequence, language)
  }

  /**
   * Parses the given text to return a Psi Fleet node.
   *
   * @param charSequence The text to parse.
   * @param language The language of the text.
   * @return The root Psi Fleet node.
   * @throws IllegalStateException if no parser is registered for the language.
   */
  override suspend fun parse(charSequence: CharSequence, language: Language): SyntaxNode? {
    // A new parser is built from the factory on every call, cache hits included. A language with
    // no factory throws IllegalStateException.
    return psiParsers[language]?.let { psiParser ->
      val parser = psiParser()
      cacheSyntaxNode(parser, charSequence)
    } ?: error("Failed to find parser for the given language: $language")
  }

  /**
   * Parses the document and caches the resulting Fleet syntax node.
   *
   * @param parser The PSI parser to use.
   * @param charSequence The text to parse.
   * @return The Fleet syntax node.
   */
  private fun cacheSyntaxNode(
      parser: FleetPsiParser,
      charSequence: CharSequence,
  ): SyntaxNode {
    // With weakKeys, Caffeine compares keys by identity, so a hit needs the same CharSequence
    // instance, not equal text. The language is not part of the key: the node stored for an
    // instance is returned whatever language is asked later. Entries drop 10 minutes after being
    // written, when over cacheMaxSize, or once the text is otherwise unreachable.
    return cache.get(charSequence) { parser.parse2(it) }
        ?: error("Failed to cache the parsed result for the provided charSequence.")
  }
}
