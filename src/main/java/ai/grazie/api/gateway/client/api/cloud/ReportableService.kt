package ai.grazie.api.gateway.client.api.cloud

import ai.grazie.api.gateway.api.metrics.ReportData

/**
 * Invoke the [report] function to report data of a given [ReportData] subtype.
 *
 * @param [T] the [ReportData] subtype accepted by this service.
 */
public interface ReportableService<T : ReportData> {
    /**
     * Reports the [reportData].
     */
    public suspend fun report(reportData: T)
}
