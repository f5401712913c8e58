package unnamed

/** The dates on which heartbeats were recorded for one user agent. */
data class HeartBeatResult(val dates: List<String>, val userAgent: String)
