/*
 * Runs a command line in a working folder and reports its output and exit code.
 */
package ai.grazie.code.exec.tools.execute

interface ExecuteCommandFeature<Path> {
    suspend fun execute(command: String, workingDirectory: Path): Result

    data class Result(val output: String, val exitCode: Int)
}
