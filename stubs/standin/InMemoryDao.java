// Stand-in for the application's platform layer: the entity database (SQLite on a phone) behind
// IDao. Keeps one table per entity class in memory: primary key -> row (column -> stored value).
// Values are stored the way a database column would hold them: @DaoFieldConverter fields through
// the project's DaoColumnConverter, other non-scalar fields as Gson JSON, scalars as they are.
// Reads build fresh instances; all methods are synchronized and never throw.
package standin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.platform.dao.DaoColumnConverter;
import rogo.iot.module.platform.dao.DaoConverterProvider;
import rogo.iot.module.platform.dao.DaoField;
import rogo.iot.module.platform.dao.DaoFieldConverter;
import rogo.iot.module.platform.dao.DaoIgnore;
import rogo.iot.module.platform.dao.DaoPrimary;
import rogo.iot.module.platform.dao.IDao;

public class InMemoryDao implements IDao {
    private static final String TAG = "InMemoryDao";

    private final DaoConverterProvider converterProvider;
    private final Gson gson = new Gson();
    /**
     * Rows are kept and returned in first-insert order, and a replaced key keeps its place; SQLite
     * without ORDER BY promises no row order, so this order holds only in this stub.
     */
    private final Map<Class<?>, LinkedHashMap<List<Object>, Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<Class<?>, TableInfo> infos = new HashMap<>();
    private final Map<Class<?>, DaoColumnConverter<?>> converters = new HashMap<>();
    private long nextRowId = 1;

    public InMemoryDao(Class<?>[] entities, DaoConverterProvider converterProvider) {
        this.converterProvider = converterProvider;
        if (entities != null) {
            for (Class<?> entity : entities) {
                if (entity != null) tables.put(entity, new LinkedHashMap<>());
            }
        }
    }

    // ---- IDao ----

    @Override
    public void connectDb(SuccessStatus status) {
        if (status != null) status.onStatus(true);
    }

    @Override
    public synchronized <T> T getItem(Class<T> entity, String column, Object value) {
        return getItem(entity, entity, new String[]{column}, new Object[]{value});
    }

    @Override
    public synchronized <T> T getItem(Class<T> entity, String[] columns, Object[] values) {
        return getItem(entity, entity, columns, values);
    }

    @Override
    public synchronized <T> T getItem(Class<?> entity, Class<T> type, String column, Object value) {
        return getItem(entity, type, new String[]{column}, new Object[]{value});
    }

    @Override
    public synchronized <T> T getItem(Class<?> entity, Class<T> type, String[] columns, Object[] values) {
        try {
            for (Map<String, Object> row : matches(entity, columns, values)) {
                return type.cast(toObject(entity, row));
            }
        } catch (Throwable t) {
            ILogR.E(TAG, "getItem", entity, Arrays.toString(columns), t);
        }
        return null;
    }

    @Override
    public synchronized <T> Collection<T> getItems(Class<T> entity, String column, Object value) {
        return getItems(entity, entity, column, value);
    }

    @Override
    public synchronized <T> Collection<T> getItems(Class<?> entity, Class<T> type, String column, Object value) {
        List<T> result = new ArrayList<>();
        try {
            for (Map<String, Object> row : matches(entity, new String[]{column}, new Object[]{value})) {
                result.add(type.cast(toObject(entity, row)));
            }
        } catch (Throwable t) {
            ILogR.E(TAG, "getItems", entity, column, t);
        }
        return result;
    }

    @Override
    public synchronized <T> Collection<T> getAll(Class<T> entity) {
        return getAll(entity, entity);
    }

    @Override
    public synchronized <T> Collection<T> getAll(Class<?> entity, Class<T> type) {
        List<T> result = new ArrayList<>();
        try {
            LinkedHashMap<List<Object>, Map<String, Object>> table = tables.get(entity);
            if (table != null) {
                for (Map<String, Object> row : table.values()) {
                    result.add(type.cast(toObject(entity, row)));
                }
            }
        } catch (Throwable t) {
            ILogR.E(TAG, "getAll", entity, t);
        }
        return result;
    }

    @Override
    public synchronized <T> T getRemoveItem(Class<T> entity, String column, Object value) {
        T first = null;
        try {
            LinkedHashMap<List<Object>, Map<String, Object>> table = tables.get(entity);
            if (table == null) return null;
            Iterator<Map<String, Object>> it = table.values().iterator();
            while (it.hasNext()) {
                Map<String, Object> row = it.next();
                if (rowMatches(entity, row, new String[]{column}, new Object[]{value})) {
                    if (first == null) first = entity.cast(toObject(entity, row));
                    it.remove();
                }
            }
        } catch (Throwable t) {
            ILogR.E(TAG, "getRemoveItem", entity, column, t);
        }
        return first;
    }

    @Override
    public synchronized void insertOrReplace(Object item) {
        if (item == null) return;
        try {
            Class<?> entity = tableClassOf(item.getClass());
            LinkedHashMap<List<Object>, Map<String, Object>> table = tables.computeIfAbsent(entity, c -> new LinkedHashMap<>());
            Map<String, Object> row = toRow(entity, item);
            List<Object> key = primaryKey(entity, row);
            if (key == null) {
                key = Collections.singletonList("#row" + (nextRowId++));
            }
            table.put(key, row);
        } catch (Throwable t) {
            ILogR.E(TAG, "insertOrReplace", item.getClass(), t);
        }
    }

    @Override
    public synchronized void removeItem(Object item) {
        if (item == null) return;
        try {
            Class<?> entity = tableClassOf(item.getClass());
            LinkedHashMap<List<Object>, Map<String, Object>> table = tables.get(entity);
            if (table == null) return;
            Map<String, Object> row = toRow(entity, item);
            List<Object> key = primaryKey(entity, row);
            if (key != null) {
                table.remove(key);
            } else {
                // No key: remove the rows that hold exactly these values.
                table.values().removeIf(stored -> stored.equals(row));
            }
        } catch (Throwable t) {
            ILogR.E(TAG, "removeItem", item.getClass(), t);
        }
    }

    @Override
    public synchronized void removeItem(Class<?> entity, String column, Object value) {
        try {
            LinkedHashMap<List<Object>, Map<String, Object>> table = tables.get(entity);
            if (table == null) return;
            table.values().removeIf(row -> rowMatches(entity, row, new String[]{column}, new Object[]{value}));
        } catch (Throwable t) {
            ILogR.E(TAG, "removeItem", entity, column, t);
        }
    }

    @Override
    public synchronized void clearDb(Class<?> entity) {
        LinkedHashMap<List<Object>, Map<String, Object>> table = tables.get(entity);
        if (table != null) table.clear();
    }

    @Override
    public synchronized void clearDb() {
        for (LinkedHashMap<List<Object>, Map<String, Object>> table : tables.values()) {
            table.clear();
        }
    }

    // ---- tables and columns ----

    private static final class Column {
        final String name;
        final Field field;
        final Class<?> converterClass;
        final boolean scalar;
        final boolean primary;

        Column(String name, Field field, Class<?> converterClass, boolean scalar, boolean primary) {
            this.name = name;
            this.field = field;
            this.converterClass = converterClass;
            this.scalar = scalar;
            this.primary = primary;
        }
    }

    private static final class TableInfo {
        final LinkedHashMap<String, Column> columns = new LinkedHashMap<>();
        final List<String> primary = new ArrayList<>();
    }

    private TableInfo info(Class<?> entity) {
        TableInfo info = infos.get(entity);
        if (info != null) return info;
        info = new TableInfo();
        for (Class<?> c = entity; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || field.isAnnotationPresent(DaoIgnore.class)) {
                    continue;
                }
                DaoField daoField = field.getAnnotation(DaoField.class);
                String name = daoField != null ? daoField.value() : field.getName();
                if (info.columns.containsKey(name)) {
                    continue; // a subclass field wins
                }
                try {
                    field.setAccessible(true);
                } catch (RuntimeException e) {
                    ILogR.E(TAG, "field not accessible", entity, field, e);
                    continue;
                }
                DaoFieldConverter conv = field.getAnnotation(DaoFieldConverter.class);
                boolean primary = field.isAnnotationPresent(DaoPrimary.class);
                info.columns.put(name, new Column(name, field, conv != null ? conv.value() : null,
                        isScalar(field.getType()), primary));
                if (primary) info.primary.add(name);
            }
        }
        if (info.primary.isEmpty() && info.columns.containsKey("uuid")) {
            info.primary.add("uuid");
        }
        infos.put(entity, info);
        return info;
    }

    private static boolean isScalar(Class<?> type) {
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class || type.isEnum();
    }

    /**
     * The registered table for an object's class: the class itself, else its nearest registered
     * superclass, else a new table for the class.
     */
    private Class<?> tableClassOf(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            if (tables.containsKey(c)) return c;
        }
        return cls;
    }

    /**
     * The key of a row: its primary columns, or null when the table has none or the uuid is null.
     */
    private List<Object> primaryKey(Class<?> entity, Map<String, Object> row) {
        TableInfo info = info(entity);
        if (info.primary.isEmpty()) return null;
        List<Object> key = new ArrayList<>();
        for (String name : info.primary) {
            key.add(normalize(row.get(name)));
        }
        if (info.primary.size() == 1 && key.get(0) == null && !info.columns.get(info.primary.get(0)).primary) {
            return null; // implicit uuid key without a value
        }
        return key;
    }

    private static Object normalize(Object value) {
        if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    // ---- matching ----

    private List<Map<String, Object>> matches(Class<?> entity, String[] columns, Object[] values) {
        List<Map<String, Object>> result = new ArrayList<>();
        LinkedHashMap<List<Object>, Map<String, Object>> table = tables.get(entity);
        if (table == null || columns == null || values == null || columns.length != values.length) {
            return result;
        }
        for (Map<String, Object> row : table.values()) {
            if (rowMatches(entity, row, columns, values)) result.add(row);
        }
        return result;
    }

    private boolean rowMatches(Class<?> entity, Map<String, Object> row, String[] columns, Object[] values) {
        if (columns == null || values == null || columns.length != values.length) return false;
        TableInfo info = info(entity);
        for (int i = 0; i < columns.length; i++) {
            Column column = info.columns.get(columns[i]);
            if (column == null) return false;
            if (!valueMatches(column, row.get(columns[i]), values[i])) return false;
        }
        return true;
    }

    private boolean valueMatches(Column column, Object stored, Object query) {
        // as SQL's "col = ?": a null value matches no row
        if (stored == null || query == null) return false;
        if (stored instanceof Number && query instanceof Number) {
            Object a = normalize(stored);
            Object b = normalize(query);
            if (a instanceof Long && b instanceof Long) return a.equals(b);
            return ((Number) stored).doubleValue() == ((Number) query).doubleValue();
        }
        if (stored.equals(query)) return true;
        if (stored instanceof Enum && query instanceof String) return ((Enum<?>) stored).name().equals(query);
        if (!column.scalar && !(query instanceof String)) {
            return stored.equals(encode(column, query));
        }
        return false;
    }

    // ---- conversion ----

    private Map<String, Object> toRow(Class<?> entity, Object item) throws IllegalAccessException {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Column column : info(entity).columns.values()) {
            if (!column.field.getDeclaringClass().isInstance(item)) continue;
            try {
                row.put(column.name, encode(column, column.field.get(item)));
            } catch (RuntimeException e) {
                ILogR.E(TAG, "encode", entity, column.name, e);
                row.put(column.name, null);
            }
        }
        return row;
    }

    private Object encode(Column column, Object value) {
        if (value == null) return null;
        if (column.converterClass != null) {
            DaoColumnConverter<?> converter = converter(column.converterClass);
            if (converter != null) return converter.fromObjToString(value);
        }
        if (column.scalar) return value;
        return gson.toJson(value, column.field.getGenericType());
    }

    private Object decode(Column column, Object stored) {
        if (stored == null) return null;
        if (column.converterClass != null) {
            DaoColumnConverter<?> converter = converter(column.converterClass);
            if (converter != null) return converter.fromStringToOBj((String) stored);
        }
        if (column.scalar) return stored;
        return gson.fromJson((String) stored, (Type) column.field.getGenericType());
    }

    private Object toObject(Class<?> entity, Map<String, Object> row) throws Exception {
        Object item = newInstance(entity);
        for (Column column : info(entity).columns.values()) {
            if (!row.containsKey(column.name)) continue;
            try {
                Object value = decode(column, row.get(column.name));
                if (value == null && column.field.getType().isPrimitive()) continue;
                column.field.set(item, value);
            } catch (RuntimeException e) {
                ILogR.E(TAG, "decode", entity, column.name, e);
            }
        }
        return item;
    }

    private Object newInstance(Class<?> entity) {
        try {
            Constructor<?> constructor = entity.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            return gson.fromJson("{}", entity);
        }
    }

    /**
     * The converter of a @DaoFieldConverter class: from the provider with the exact class, else
     * a new instance of the class; one per class.
     */
    private DaoColumnConverter<?> converter(Class<?> converterClass) {
        if (converters.containsKey(converterClass)) return converters.get(converterClass);
        DaoColumnConverter<?> converter = null;
        try {
            if (converterProvider != null) converter = converterProvider.getConverter(converterClass);
        } catch (Throwable t) {
            ILogR.E(TAG, "converter provider", converterClass, t);
        }
        if (converter == null) {
            try {
                Constructor<?> constructor = converterClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                converter = (DaoColumnConverter<?>) constructor.newInstance();
            } catch (Throwable t) {
                ILogR.E(TAG, "converter instance", converterClass, t);
            }
        }
        converters.put(converterClass, converter);
        return converter;
    }
}
