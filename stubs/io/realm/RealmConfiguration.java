// In-memory stand-in for Realm Java (io.realm), written for this project: only the members the app calls.
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Names a Realm. Every instance opened with a configuration of the same name shares its data.
 */
public class RealmConfiguration {

    private static final int KEY_LENGTH = 64;

    private final String realmFileName;
    private final String path;
    private final boolean inMemory;
    /** Model classes named by the modules; empty means every model class. */
    private final Set<Class<?>> modelClasses;

    private RealmConfiguration(Builder builder) {
        this.realmFileName = builder.fileName;
        this.path = Realm.directory == null ? builder.fileName : new File(Realm.directory, builder.fileName).getPath();
        this.inMemory = builder.inMemory;
        this.modelClasses = builder.modelClasses;
    }

    public String getRealmFileName() {
        return realmFileName;
    }

    String getPath() {
        return path;
    }

    public boolean isInMemory() {
        return inMemory;
    }

    boolean holds(Class<?> clazz) {
        return modelClasses.isEmpty() || modelClasses.contains(clazz);
    }

    Set<Class<?>> modelClasses() {
        return modelClasses;
    }

    public static class Builder {
        private String fileName = "default.realm";
        private boolean inMemory;
        private final Set<Class<?>> modelClasses = new HashSet<>();

        /**
         * Works before Realm.init here, with the path then being just the file name; the real
         * builder throws IllegalStateException until Realm.init has run.
         */
        public Builder() {
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        public Builder inMemory() {
            this.inMemory = true;
            return this;
        }

        /**
         * The key is checked as Realm checks it; the data itself stays in memory.
         */
        public Builder encryptionKey(byte[] key) {
            if (key == null) {
                throw new IllegalArgumentException("A non-null key must be provided");
            }
            if (key.length != KEY_LENGTH) {
                throw new IllegalArgumentException(String.format("The provided key must be %s bytes. Yours was: %s", KEY_LENGTH, key.length));
            }
            // The key is not kept, so instances opened with different keys, or none, share the
            // same data; a real Realm refuses to open an encrypted file with the wrong key.
            return this;
        }

        /**
         * Nothing to migrate in memory.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            for (Object module : concat(baseModule, additionalModules)) {
                if (module == null || !module.getClass().isAnnotationPresent(RealmModule.class)) {
                    throw new IllegalArgumentException((module == null ? "null" : module.getClass().getCanonicalName())
                            + " is not a RealmModule. Add @RealmModule to the class definition.");
                }
                modelClasses.addAll(Arrays.asList(module.getClass().getAnnotation(RealmModule.class).classes()));
            }
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }

        private static Object[] concat(Object first, Object[] rest) {
            Object[] all = new Object[1 + (rest == null ? 0 : rest.length)];
            all[0] = first;
            if (rest != null) {
                System.arraycopy(rest, 0, all, 1, rest.length);
            }
            return all;
        }
    }
}
