// Stands in for io.fabric.sdk.android.Kit of the Fabric SDK (not on Maven Central): the base of
// the kits handed to Fabric.Builder.kits.
package io.fabric.sdk.android;

/**
 * Empty here; the real Kit declares abstract members that each kit implements.
 */
public abstract class Kit {
}
