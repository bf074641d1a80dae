/*
 * Declares the Realm accessor pairs for language information: a language string and a boolean
 * reliable flag.
 */
package io.realm;

public interface LanguageInformationRealmProxyInterface {
    public String realmGet$language();
    public void realmSet$language(String value);
    public boolean realmGet$reliable();
    public void realmSet$reliable(boolean value);
}
