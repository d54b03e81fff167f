/*
 * Parameters for generating a commit message: the modified Git repositories, given as strings.
 */
package ai.grazie.code.lsp.server.features

data class GenerateCommitMessageParams(
    val modifiedGitRepos: List<String>,
)
