/*
 * Defines a suspending contract for sending report data of a chosen ReportData subtype.
 */
package ai.grazie.api.gateway.client.api.cloud

import ai.grazie.api.gateway.api.metrics.ReportData

public interface SuspendReportableService<T: ReportData> {
    public suspend fun report(reportData: T)
}
