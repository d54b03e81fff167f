/*
 * Kotlin build and IDE directories, matched at any depth by their trailing slash.
 */
package ai.grazie.code.features.kotlin.completion.context

private val kotlinPathsToIgnore = Regex("""(^|/)(build|out|\.gradle|\.idea|\.kotlin)/""")

/**
 * Every call returns the same shared Regex.
 */
fun getKotlinPathsToIgnore(): Regex? = kotlinPathsToIgnore
