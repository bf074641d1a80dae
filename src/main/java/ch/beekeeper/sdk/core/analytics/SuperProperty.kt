/*
 * Names properties keyed by readable identifiers, such as the current user ID.
 */
package ch.beekeeper.sdk.core.analytics

enum class SuperProperty(val identifier: String) {
    USER_ID("Current User ID"),
    SUBDOMAIN("Subdomain"),
    BUNDLE_ID("Bundle ID");

    override fun toString() = identifier
}
