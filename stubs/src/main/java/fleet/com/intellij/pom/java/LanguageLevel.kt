// Stand-in for IntelliJ's Java language level; the tree-sitter Java grammar has a single level.
package fleet.com.intellij.pom.java

enum class LanguageLevel { JDK_21 }
