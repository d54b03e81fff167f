package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitFileDiff

object GitFileDiffUtil {
    fun String.toFileDiffList(diffString: String): List<GitFileDiff> {
        
        val gitFileDiffs = mutableListOf<GitFileDiff>()
        
        // Group 1 is the path after the a/ or b/ prefix and becomes the entry's name. Each header
        // line also stays in its own entry's content.
        val regex = """^diff --git [ab]/(.+?) [ab]/(.+?)""".toRegex()
        var currentFileName: String? = null
        var currentDiffContent = StringBuilder()

        for (line in diffString.lines()) {
            val matchResult = regex.find(line)
            if (matchResult != null) {
                // We found a new file diff start
                
                // Save the previous diff (if there was one)
                if (currentFileName != null) {
                    // Lines before the first header are dropped, because no file name is set while
                    // they are gathered.
                    gitFileDiffs.add(
                        GitFileDiff(currentFileName, currentDiffContent.toString().trim())
                    )
                }
                
                // Start a new diff entry
                currentFileName = matchResult.groupValues[1]
                currentDiffContent = StringBuilder()
            }

            // Append the line to the current diff content (even if it's the start of a new file)
            currentDiffContent.append(line).append("\n") 
        }

        // Save the last diff after the loop
        if (currentFileName != null) {
            // The last file has no following header to flush it. Empty input gives an empty list.
            gitFileDiffs.add(
                GitFileDiff(currentFileName, currentDiffContent.toString().trim())
            )
        }

        return gitFileDiffs
        
    }
}
