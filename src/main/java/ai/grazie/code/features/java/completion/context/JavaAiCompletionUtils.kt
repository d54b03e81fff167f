/*
 * Finds files related to a Java source file to use as completion context: files in nearby
 * directories and files reached through its imports. For nearby files, the file's package is
 * mapped to directories, first by a directory-name search and otherwise by a text search for
 * package directives, and the directories found are cached per package. Those directories, with
 * the file's own directory first, can be widened through the project hierarchy and are then
 * expanded into workspace files. For imports, the import directives are grouped by package, and
 * each package is passed to a JavaImportsResolver.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.features.common.completion.cachedIn
import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.features.common.completion.context.path.traverseAllProjectDirectoriesFrom
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.components
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider.distinctPaths
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache

import kotlin.time.Duration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.toList

object JavaAiCompletionUtils {

  /**
   * Returns files next to fileAddress, or in other directories of the same package, excluding
   * fileAddress itself and anything outside the workspace.
   */
  suspend fun <Path> collectNearbyFiles(
    fileAddress: Path,
    walkDirsHierarchy: Boolean,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
  ): Flow<Path> {
    // A file with no parent directory yields no nearby files.
    val currentDir = fs.parent(fileAddress) ?: return emptyFlow()
    val currentPackage = packageProvider.getPackageName(fileAddress)

    // When the file has no package, only its own directory is searched.
    val samePackageDirs = if (currentPackage != null) {
      findPackageDirs(fileAddress, currentPackage, fs, textSearchProviderPlain, fileSearch, packageProvider, packageCache)
        .filter { it != currentDir } // don't search in current dir
        .onStart { emit(currentDir) } // we always need to propose files from current dir
    } else {
      flowOf(currentDir)
    }

    val dirsInWorkspace = if (!walkDirsHierarchy) {
      samePackageDirs
    } else {
      // All package directories are collected into a list before the hierarchy traversal starts,
      // so this step waits for the whole directory search to finish.
      traverseAllProjectDirectoriesFrom(samePackageDirs.toList(), fs, workspaceProvider)
    }

    // flatMapConcat lists directories one at a time in emission order, so files from the current
    // directory come first.
    return dirsInWorkspace
      .flatMapConcat { dir -> fs.children(dir).mapNotNull(fs::asRegularFile) }
      .filter { workspaceProvider.isInWorkspace(it) }
      .filter { it != fileAddress } // don't search against current file
  }

  /**
   * Returns files that the imports of fileAddress resolve to. Imports from excludingPackage are
   * skipped.
   */
  suspend fun <Path> collectImportedFiles(
    languageProvider: LanguageProvider<Path>,
    fileAddress: Path,
    excludingPackage: String? = null,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
  ): Flow<Path> {
    // Both the imports provider and the resolver must accept the file; otherwise the result is
    // empty.
    if (!importsProvider.isApplicable(fileAddress)) return emptyFlow()
    val importsResolver = JavaImportsResolver(
        languageProvider,
        fs,
        textSearchProviderPlain,
        textSearchProviderRegex,
        fileSearch,
        packageProvider,
        packageCache,
        JavaImportsResolver.Configuration(searchEverywhereLimit, searchEverywhereTimeout),
      )
    if (!importsResolver.isApplicable(fileAddress)) return emptyFlow()

    val importDirectives = importsProvider.collectImports(fileAddress)
    return groupImportsByPackage(importDirectives)
      .entries
      .asFlow()
      .filter { (packageName, _) -> packageName != excludingPackage } // avoid self-import
      .flatMapMerge { (importedPackage, importedDeclarations) ->
        importsResolver.resolveImport(importedPackage, importedDeclarations.distinct(), fileAddress)
      }
  }

  internal suspend fun <Path> findPackageDirs(
    currentAddress: Path,
    packageName: String,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
  ): Flow<Path> {
    // The path search returns null when it cannot build target directory components, and only then
    // is the slower text search used; limit 50 caps the directory search.
    val packageDirs =
      findPackageDirsByFilePathSearch(currentAddress, packageName, limit = 50, fs, fileSearch, packageProvider)
      ?: findPackageDirsByPackageDirectiveTextSearch(packageName, fs, textSearchProviderPlain)
    return packageDirs.cachedIn(packageCache, packageName)
  }

  internal suspend fun <Path> findPackageDirsByFilePathSearch(
    currentAddress: Path,
    packageName: String,
    limit: Int,
    fs: FileSystemProvider.ReadOnly<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
  ): Flow<Path>? {
    val currentDirAddress = fs.parent(currentAddress) ?: return null
    val currentPackageComponents = packageProvider.getPackageName(currentAddress)?.split('.') ?: emptyList()
    // Counts the trailing package components that do not match trailing directory names. Example:
    // a file in /src/foo with package com.foo gives reversed pairs (foo,foo) then (com,src), so
    // one matches and 2 - 1 = 1 component has no directory.
    val numberOfImaginaryPackages = currentPackageComponents.size - currentPackageComponents.asReversed().zip(currentDirAddress.components(fs).asReversed())
      .takeWhile { (packageComponent, dirComponent) ->
        packageComponent == dirComponent
      }.size
    // The same number of leading components is dropped from the target package, so com.bar becomes
    // [bar] in the example above.
    val targetDirComponents = packageName.split('.').drop(numberOfImaginaryPackages)
    if (targetDirComponents.isEmpty()) return null
    // The search can also match directories whose name only shares a prefix, so a result is kept
    // only if its last path element equals the last target component.
    return fileSearch.searchFiles(targetDirComponents, FileSearchProvider.Type.Directories, limit = limit)
      .filter { fs.readPath(it).lastOrNull() == targetDirComponents.last() }
      .distinct()
  }

  internal suspend fun <Path> findPackageDirsByPackageDirectiveTextSearch(
    packageName: String,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
  ): Flow<Path> {
    // Matches only the exact text "package name;", so a directive written with different spacing
    // is not found.
    return textSearchProviderPlain.searchEverywhere("package $packageName;")
      .distinctPaths()
      .mapNotNull { fs.parent(it) }
  }

  /**
   * Collects the whole flow, then maps each package to its unique declaration names, keeping the
   * order in which they first appear.
   */
  internal suspend fun groupImportsByPackage(importDirectives: Flow<ImportedQualifiedName>): Map<String, List<String>> {
    return importDirectives
      .mapNotNull { extractPackageAndDeclaration(it) }
      .toList()
      .groupBy({ it.first }, { it.second })
      .mapValues { it.value.distinct() }
  }

  internal fun extractPackageAndDeclaration(iqn: ImportedQualifiedName): Pair<String, String>? {
    // Leading lowercase segments form the package. For source [java, util, Map], the package is
    // java.util and the declaration is Map.
    val pathStartsWithLowercase = iqn.source.takeWhile { it.first().isLowerCase() }
    if (pathStartsWithLowercase.isEmpty()) return null
    val packageName = pathStartsWithLowercase.joinToString(".")
    val possibleDeclarationNames = iqn.source.drop(pathStartsWithLowercase.size)
    val name = iqn.name ?: return null
    // When no segment after the package starts with uppercase, the imported name itself is used,
    // for example source [java, util] with name List gives java.util to List.
    val declarationName = possibleDeclarationNames.firstOrNull { it.first().isUpperCase() }
                          ?: when {
                            // check root import like `import java.util.List`, where `List` is located at path root
                            name.isNotEmpty() && name.first().isUpperCase() -> name
                            else -> return null
                          }
    return packageName to declarationName
  }
}
