package ch.beekeeper.sdk.core.utils

object SystemUtils {
	val sdkVersion: String = "4.20.0b100"

	val userAgent: String by lazy {
		var baseAgent = "BeekeeperSDK/$sdkVersion"

		/**
		 * Dalvik/2.1.0 (Linux; U; Android 8.0.0; Redmi Note 5 Pro Build/OPR1.170623.027)
		 * or
		 * Dalvik/2.1.0 (Linux; U; Android 5.0.2; GT-I9195 Build/LRX22G )
		 */
		val userAgent = System.getProperty("http.agent")

		// Only the first parenthesised group is kept; in the first example that gives "(Linux; U;
		// Android 8.0.0; Redmi Note 5 Pro Build/OPR1.170623.027)".
		val start = userAgent.indexOf("(")
		val end = userAgent.indexOf(")")

		// If either parenthesis is missing or they are out of order, the agent stays the bare SDK
		// name and version.
		if (start != -1 && end != -1 && start <= end) {
			baseAgent += " ${userAgent.substring(start, end + 1)}"
		}

		baseAgent
	}
}
