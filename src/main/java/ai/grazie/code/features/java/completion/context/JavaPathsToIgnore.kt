/*
 * Ignores `target`, `build`, `out`, `.gradle` and `.idea` directories at any depth.
 */
package ai.grazie.code.features.java.completion.context

val javaPathsToIgnore: Regex? = Regex("""(^|/)(target|build|out|\.gradle|\.idea)/""")
