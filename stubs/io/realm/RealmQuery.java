// In-memory stand-in for Realm Java (io.realm), written for this project: only the members the app calls.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Conditions over the fields of one model class, run against the stored objects. Conditions are
 * joined by AND; or() starts an alternative (AND binds tighter). A field name may be a path
 * through links ("fileUpload.id"); through a list a condition holds if it holds for any element.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> type;
    /** When set, the query runs over these results instead of the whole table. */
    private final RealmResults<E> base;
    private final List<List<Condition>> alternatives = new ArrayList<>();

    private interface Condition {
        boolean matches(Object value);
    }

    RealmQuery(Realm realm, Class<E> type, RealmResults<E> base) {
        this.realm = realm;
        this.type = type;
        this.base = base;
        alternatives.add(new ArrayList<Condition>());
    }

    Class<E> type() {
        return type;
    }

    // ---- conditions ----

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, final String value, final Case casing) {
        return add(fieldName, String.class, new Condition() {
            @Override
            public boolean matches(Object stored) {
                return sameString((String) stored, value, casing);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEqual(fieldName, Long.class, value, false);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addEqual(fieldName, Long.class, value, false);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addEqual(fieldName, Boolean.class, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqualTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, final String value, final Case casing) {
        return add(fieldName, String.class, new Condition() {
            @Override
            public boolean matches(Object stored) {
                return !sameString((String) stored, value, casing);
            }
        });
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return addEqual(fieldName, Long.class, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return addEqual(fieldName, Long.class, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return addEqual(fieldName, Boolean.class, value, true);
    }

    public RealmQuery<E> contains(String fieldName, final String value) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null value required for contains()");
        }
        return add(fieldName, String.class, new Condition() {
            @Override
            public boolean matches(Object stored) {
                return stored != null && ((String) stored).contains(value);
            }
        });
    }

    public RealmQuery<E> or() {
        if (alternatives.get(alternatives.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("Missing left-hand side of OR");
        }
        alternatives.add(new ArrayList<Condition>());
        return this;
    }

    private RealmQuery<E> addEqual(String fieldName, Class<?> kind, final Object value, final boolean negate) {
        return add(fieldName, kind, new Condition() {
            @Override
            public boolean matches(Object stored) {
                return sameValue(stored, value) != negate;
            }
        });
    }

    private RealmQuery<E> add(final String fieldName, Class<?> kind, final Condition condition) {
        checkField(fieldName, kind);
        alternatives.get(alternatives.size() - 1).add(new Condition() {
            @Override
            public boolean matches(Object object) {
                List<Object> values = valuesAt(object, fieldName);
                for (Object value : values) {
                    if (condition.matches(value)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return this;
    }

    // ---- running ----

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(realm, copy(null, null));
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAllSorted(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> findAllSorted(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return findAllSorted(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public RealmResults<E> findAllSorted(String[] fieldNames, Sort[] sortOrders) {
        realm.checkOpen();
        if (fieldNames == null || sortOrders == null || fieldNames.length == 0 || fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        for (String fieldName : fieldNames) {
            checkField(fieldName, null);
        }
        return new RealmResults<>(realm, copy(fieldNames, sortOrders));
    }

    /**
     * The first stored object that matches, or null.
     */
    public E findFirst() {
        realm.checkOpen();
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    private String[] sortFields;
    private Sort[] sortOrders;

    private RealmQuery<E> copy(String[] sortFields, Sort[] sortOrders) {
        RealmQuery<E> copy = new RealmQuery<>(realm, type, base);
        copy.alternatives.clear();
        for (List<Condition> alternative : alternatives) {
            copy.alternatives.add(new ArrayList<>(alternative));
        }
        copy.sortFields = sortFields;
        copy.sortOrders = sortOrders;
        return copy;
    }

    /** Matching stored objects, sorted if asked. */
    List<E> run() {
        List<E> result = new ArrayList<>();
        synchronized (realm.store) {
            List<E> candidates = base != null ? new ArrayList<>(base) : realm.store.table(type);
            for (E object : candidates) {
                if (object.isValid() && matches(object)) {
                    result.add(object);
                }
            }
            if (sortFields != null) {
                Collections.sort(result, new Comparator<E>() {
                    @Override
                    public int compare(E a, E b) {
                        for (int i = 0; i < sortFields.length; i++) {
                            int order = compareValues(first(valuesAt(a, sortFields[i])), first(valuesAt(b, sortFields[i])));
                            if (order != 0) {
                                return sortOrders[i] == Sort.DESCENDING ? -order : order;
                            }
                        }
                        return 0;
                    }
                });
            }
        }
        return result;
    }

    private boolean matches(Object object) {
        // This check runs only when an object is tested, so an empty table or empty base results
        // give no exception; the real query rejects a dangling or() when it runs, whatever the
        // data.
        List<Condition> last = alternatives.get(alternatives.size() - 1);
        if (alternatives.size() > 1 && last.isEmpty()) {
            throw new UnsupportedOperationException("Missing right-hand side of OR");
        }
        for (List<Condition> alternative : alternatives) {
            boolean all = true;
            for (Condition condition : alternative) {
                if (!condition.matches(object)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    // ---- fields and values ----

    /**
     * Checks that the path names fields of the model (links in between) and, when a kind is
     * given, that the last field holds that kind of value.
     */
    private void checkField(String path, Class<?> kind) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Non-empty fieldname required.");
        }
        Class<?> current = type;
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            Field field = RealmStore.schemaOf(current).byName.get(names[i]);
            if (field == null) {
                throw new IllegalArgumentException(String.format(Locale.US, "Invalid query: field '%s' not found in class '%s'.", names[i], current.getSimpleName()));
            }
            if (i < names.length - 1) {
                current = linkedClass(field);
                if (current == null) {
                    throw new IllegalArgumentException(String.format(Locale.US, "Invalid query: field '%s' in class '%s' is not a link.", names[i], field.getDeclaringClass().getSimpleName()));
                }
            } else if (kind != null && !kindOf(field.getType()).equals(kind)) {
                throw new IllegalArgumentException(String.format(Locale.US, "Field '%s': type mismatch. Was %s, expected %s.", path, kind.getSimpleName(), field.getType().getSimpleName()));
            }
        }
    }

    private static Class<?> linkedClass(Field field) {
        if (RealmObject.class.isAssignableFrom(field.getType())) {
            return field.getType();
        }
        if (RealmList.class.isAssignableFrom(field.getType()) && field.getGenericType() instanceof java.lang.reflect.ParameterizedType) {
            java.lang.reflect.Type element = ((java.lang.reflect.ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            return element instanceof Class ? (Class<?>) element : null;
        }
        return null;
    }

    private static Class<?> kindOf(Class<?> fieldType) {
        if (fieldType == int.class || fieldType == long.class || fieldType == short.class || fieldType == byte.class
                || fieldType == Integer.class || fieldType == Long.class || fieldType == Short.class || fieldType == Byte.class) {
            return Long.class;
        }
        if (fieldType == boolean.class || fieldType == Boolean.class) {
            return Boolean.class;
        }
        return fieldType;
    }

    /** The values at the end of the path; a null link gives a null value. */
    private static List<Object> valuesAt(Object object, String path) {
        List<Object> values = Collections.singletonList(object);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object value : values) {
                if (value == null) {
                    next.add(null);
                    continue;
                }
                Object fieldValue = RealmStore.read(RealmStore.schemaOf(value.getClass()).byName.get(name), value);
                if (fieldValue instanceof RealmList) {
                    next.addAll((RealmList<?>) fieldValue);
                } else {
                    next.add(fieldValue);
                }
            }
            values = next;
        }
        return values;
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static boolean sameString(String stored, String value, Case casing) {
        if (stored == null || value == null) {
            return stored == value;
        }
        // equalsIgnoreCase folds case across all of Unicode; the real Case.INSENSITIVE folds only
        // characters in the Latin Basic, Latin Supplement, Latin Extended A and Latin Extended B
        // sets, so other letters that differ only in case match here but not in a real Realm.
        return casing == Case.INSENSITIVE ? stored.equalsIgnoreCase(value) : stored.equals(value);
    }

    /** Equality as Realm compares stored values: numbers by value, dates by time. */
    static boolean sameValue(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return ((Number) a).longValue() == ((Number) b).longValue();
            }
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.equals(b);
    }

    private static boolean isIntegral(Object number) {
        return number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte;
    }

    /** Sort order; null comes first. */
    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Comparable) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return 0;
    }
}
