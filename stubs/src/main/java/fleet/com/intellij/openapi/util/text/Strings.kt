// Stand-in for the Fleet string utilities (fleet.com.intellij.openapi.util.text): line-separator normalisation.
package fleet.com.intellij.openapi.util.text

object Strings {
    fun convertLineSeparators(text: String): String = text.replace("\r\n", "\n").replace('\r', '\n')
}
