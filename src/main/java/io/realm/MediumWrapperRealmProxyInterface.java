/*
 * Declares the two accessor pairs for a wrapper holding single object links to one Medium and one
 * FileUpload record.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.FileUpload;
import ch.beekeeper.sdk.core.model.Medium;

public interface MediumWrapperRealmProxyInterface {
    public Medium realmGet$medium();
    public void realmSet$medium(Medium value);
    public FileUpload realmGet$fileUpload();
    public void realmSet$fileUpload(FileUpload value);
}
