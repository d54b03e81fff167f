/*
 * Serializable report of a problem found in given sentences and language, recording whether it was
 * displayed and what operation followed.
 */
package ai.grazie.api.gateway.api.metrics.gec

import ai.grazie.api.gateway.api.metrics.ReportData
import ai.grazie.gec.model.problem.Problem
import ai.grazie.nlp.langs.Language
import kotlinx.serialization.Serializable

@Serializable
data class GecReportData(
    override val wasDisplayed: Boolean,
    val operation: Operation,
    val sentences: String,
    val language: Language,
    val problem: Problem,
) : ReportData() {

    init {
        // Construction throws IllegalArgumentException when the report was displayed but the
        // operation is None; reports that were not displayed accept any operation.
        require(!wasDisplayed || operation != Operation.None) {
            "If correction was displayed correction operation"
        }
    }

    enum class Operation {
        Applied, Ignored, Reported, None
    }
}
