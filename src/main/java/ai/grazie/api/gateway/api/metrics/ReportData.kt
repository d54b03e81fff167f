/*
 * Base for report payloads; every subtype must say whether it was displayed.
 */
package ai.grazie.api.gateway.api.metrics

abstract class ReportData {
    abstract val wasDisplayed: Boolean
}
