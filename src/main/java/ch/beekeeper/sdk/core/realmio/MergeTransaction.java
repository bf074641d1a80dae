/*
 * Transaction that updates stored objects with only selected fields from incoming objects. For
 * each incoming object it finds the stored row by primary key and works on a detached copy of it,
 * or on a fresh instance if none exists. It copies the listed fields plus the primary key across
 * through reflected getters and setters, then writes the result back. Failures are logged per
 * object, so one bad object does not stop the rest.
 */
package ch.beekeeper.sdk.core.realmio;

import ch.beekeeper.sdk.core.utils.RealmUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;

public class MergeTransaction<T extends RealmObject> extends SafeTransaction {

    /**
     * Tried in this order when looking for a field's getter, so getX wins over hasX and isX.
     */
    private static final String[] GETTER_PREFIXES = {"get", "has", "is"};

    private final Collection<T> realmObjects;
    /**
     * Compared against serialized names: the SerializedName value when present, otherwise the Java
     * field name.
     */
    private final Collection<String> fieldNames;

    public MergeTransaction(final T realmObject,
                            final Collection<String> mergedFieldNames) {
        this(Collections.singleton(realmObject), mergedFieldNames);
    }

    public MergeTransaction(final Collection<T> realmObjects,
                            final Collection<String> mergedFieldNames) {
        this.realmObjects = realmObjects;
        this.fieldNames = mergedFieldNames;
    }

    @Override
    public void executeSafely(final Realm realm) {
        for (final T realmObject : realmObjects) {
            try {
                createOrMerge(realm, realmObject);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    private void createOrMerge(final Realm realm, final T realmObject) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, InstantiationException {
        // The schema is looked up by the class's simple name, and the getter name is built from
        // the key field, e.g. key id gives getId.
        final String primaryKeyField = realm.getSchema().get(realmObject.getClass().getSimpleName()).getPrimaryKey();
        final String idGetterMethodName = "get" + primaryKeyField.substring(0, 1).toUpperCase() + primaryKeyField.substring(1);

        final Method idGetterMethod = realmObject.getClass().getMethod(idGetterMethodName);

        // The primary key must be an int; any other key type fails the cast, which executeSafely
        // catches and logs.
        final int id = (int)idGetterMethod.invoke(realmObject);
        RealmObject persistedObject = realm
                .where(realmObject.getClass())
                .equalTo(primaryKeyField, id)
                .findFirst();

        if (persistedObject == null) {
            persistedObject = realmObject.getClass().newInstance();
        } else {
            // A copy of the stored object is merged, so fields not listed keep their stored
            // values.
            persistedObject = realm.copyFromRealm(persistedObject);
        }

        mergeObjects(persistedObject, realmObject, primaryKeyField);

        RealmUtils.updateTimestamp(persistedObject);
        RealmUtils.transform(persistedObject);

        realm.copyToRealmOrUpdate(persistedObject);
    }

    private void mergeObjects(final RealmObject persistedObject, final RealmObject dataObject, final String primaryKeyField) throws InvocationTargetException, IllegalAccessException {
        for (final Field field : persistedObject.getClass().getDeclaredFields()) {
            try {
                final String serializedFieldName = getSerializedFieldName(field);

                // The primary key is always copied so the merged object carries the incoming key;
                // fields whose getter or setter is missing are skipped silently.
                if (fieldNames.contains(serializedFieldName) || primaryKeyField.equals(serializedFieldName)) {
                    final Method getter = getGetter(dataObject.getClass(), field.getName());
                    // The setter is looked up with the getter's return type, so both must use the
                    // same type.
                    final Method setter = getSetter(persistedObject.getClass(), field.getName(), getter.getReturnType());
                    setter.invoke(persistedObject, getter.invoke(dataObject));
                }

            } catch (NoSuchMethodException ignored) {
            }
        }
    }

    private String getSerializedFieldName(final Field field) {
        return field.isAnnotationPresent(SerializedName.class) ?
                field.getAnnotation(SerializedName.class).value() :
                field.getName();
    }

    private Method getGetter(final Class clazz,
                             final String fieldName) throws NoSuchMethodException {
        for (final String prefix : GETTER_PREFIXES) {
            try {
                // A null parameter array means a method with no parameters.
                return clazz.getMethod(getMethodName(fieldName, prefix), (Class<?>[]) null);
            } catch (NoSuchMethodException ignored) {
            }
        }

        throw new NoSuchMethodException();
    }

    private Method getSetter(final Class clazz,
                             final String fieldName,
                             final Class<?> parameterType) throws NoSuchMethodException {
        return clazz.getMethod(getMethodName(fieldName, "set"), parameterType);
    }

    private String getMethodName(final String fieldName, final String prefix) {
        return prefix + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
    }
}
