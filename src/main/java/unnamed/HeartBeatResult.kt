/*
 * Pairs a user-agent string with the date strings collected for it.
 */
package unnamed

data class HeartBeatResult(val dates: List<String>, val userAgent: String)
