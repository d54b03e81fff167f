/*
 * Defines the per-language LSP service contract and a companion that wires shared parsing and
 * resolution infrastructure. Implementations expose capabilities and an optional syntax handler,
 * while completion and documentation throw by default, and documentation is derived from the
 * syntax handler when one exists. The companion builds one syntax-node provider keyed by language
 * and hands it to every local resolve provider and symbol collector. createService then maps a
 * language to its concrete service.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.features.java.resolve.JavaLocalResolveProvider
import ai.grazie.code.features.java.resolve.JavaSymbolCollector
import ai.grazie.code.features.kotlin.resolve.KotlinLocalResolveProvider
import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.features.python.resolve.PythonLocalResolveProvider
import ai.grazie.code.features.python.resolve.PythonSymbolCollector
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.DocumentCompletionHandler
import ai.grazie.code.lsp.server.features.DocumentationSupportHandler
import ai.grazie.code.lsp.server.features.DocumentationTargetSearchingSupportHandler
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.SyntaxHandler
import ai.grazie.code.lsp.server.languages.cpp.CppLanguageService
import ai.grazie.code.lsp.server.languages.csharp.CsharpLanguageService
import ai.grazie.code.lsp.server.languages.java.JavaLanguageService
import ai.grazie.code.lsp.server.languages.javascript.JavaScriptLanguageService
import ai.grazie.code.lsp.server.languages.kotlin.KotlinLanguageService
import ai.grazie.code.lsp.server.languages.python.PythonLanguageService
import ai.grazie.code.lsp.server.languages.typescript.TypeScriptLanguageService

import java.nio.file.Path

import fleet.org.jetbrains.kotlin.KotlinPsiParser
import ai.grazie.code.features.java.JavaPsiParser
import fleet.com.jetbrains.python.PythonPsiParser

interface LanguageService {
    val capabilities: Array<Capabilities>
    /**
     * May be null for languages without syntax support, which makes documentationSupportHandler
     * throw; completionHandler below also throws unless an implementation overrides it.
     */
    val syntaxHandler: SyntaxHandler?

    val completionHandler: DocumentCompletionHandler
        get() = throw UnsupportedOperationException("Completion is not supported for this language")

    /**
     * Built afresh on every read, so a language gets documentation support just by supplying a
     * non-null syntaxHandler; a null handler makes this getter throw
     * UnsupportedOperationException.
     */
    val documentationSupportHandler: DocumentationSupportHandler
        get() = syntaxHandler?.let {
            DocumentationTargetSearchingSupportHandler(it)
        } ?: throw UnsupportedOperationException("Documentation is not supported for this language")

    companion object {
        // One instance is passed to all six resolve providers and symbol collectors below, so they
        // share whatever it caches. Only Kotlin, Java and Python have parser entries, and each map
        // value is a lambda that builds a new parser.
        private val syntaxNodeProvider: CachedSyntaxNodeProvider<Path> = CachedSyntaxNodeProvider(
            JVMLanguageProvider,
            JVMDocumentProvider,
            mapOf(
                Language.kotlin to { KotlinPsiParser() },
                Language.java to { JavaPsiParser() },
                Language.python to { PythonPsiParser() },
            )
        )

        // Eight languages, each with a branch in createService. Local resolution and symbol
        // collection below cover only Kotlin, Python and Java.
        val supportedLanguages: LanguageSet = LanguageSet.of(
            Language.kotlin,
            Language.python,
            Language.java,
            Language.CSharp,
            Language.C,
            Language.CPP,
            Language.JavaScript,
            Language.TypeScript,
        )

        // Each provider gets the same JVM language provider, the LSP document provider and the
        // shared syntax-node provider.
        val supportedLocalResolveProviders: List<CommonLocalResolveProvider<Path, Path>> = listOf(
            KotlinLocalResolveProvider(JVMLanguageProvider, LSPDocumentProvider, syntaxNodeProvider),
            PythonLocalResolveProvider(JVMLanguageProvider, LSPDocumentProvider, syntaxNodeProvider),
            JavaLocalResolveProvider(JVMLanguageProvider, LSPDocumentProvider, syntaxNodeProvider),
        )

        // Same wiring as the resolve providers, in the same Kotlin, Python, Java order.
        val supportSymbolCollectors: List<CommonSymbolCollector<Path>> = listOf(
            KotlinSymbolCollector(JVMLanguageProvider, LSPDocumentProvider, syntaxNodeProvider),
            PythonSymbolCollector(JVMLanguageProvider, LSPDocumentProvider, syntaxNodeProvider),
            JavaSymbolCollector(JVMLanguageProvider, LSPDocumentProvider, syntaxNodeProvider),
        )

        // Creates a new service on each call and passes the clients through. A Language outside
        // the eight listed reaches the else branch and throws IllegalArgumentException naming it.
        fun createService(clients: Clients, language: Language): LanguageService =
            when (language) {
                Language.kotlin -> KotlinLanguageService(clients)
                Language.python -> PythonLanguageService(clients)
                Language.java -> JavaLanguageService(clients)
                Language.CSharp -> CsharpLanguageService(clients)
                Language.JavaScript -> JavaScriptLanguageService(clients)
                Language.TypeScript -> TypeScriptLanguageService(clients)
                // C and C++ share one service class.
                Language.C, Language.CPP -> CppLanguageService(clients)
                else -> throw IllegalArgumentException("Unsupported language: $language")
            }
    }
}
