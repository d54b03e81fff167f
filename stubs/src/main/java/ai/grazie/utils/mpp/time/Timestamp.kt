// Stand-in for the Grazie utilities library (ai.grazie.utils.mpp.time): a point in time in epoch milliseconds.
package ai.grazie.utils.mpp.time

data class Timestamp(val millis: Long)
