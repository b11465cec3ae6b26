package rogo.iot.module.platform.dao;

import java.util.Collection;

import rogo.iot.module.platform.callback.SuccessStatus;

/**
 * The platform's entity store. Lookups match columns by value (all pairs must match); reads give
 * fresh instances; unknown tables or columns answer null or an empty collection.
 */
public interface IDao {
    /**
     * status reports whether the database could be opened.
     */
    void connectDb(SuccessStatus status);

    <T> T getItem(Class<T> entity, String column, Object value);

    <T> T getItem(Class<T> entity, String[] columns, Object[] values);

    <T> T getItem(Class<?> entity, Class<T> type, String column, Object value);

    <T> T getItem(Class<?> entity, Class<T> type, String[] columns, Object[] values);

    <T> Collection<T> getItems(Class<T> entity, String column, Object value);

    <T> Collection<T> getItems(Class<?> entity, Class<T> type, String column, Object value);

    <T> Collection<T> getAll(Class<T> entity);

    <T> Collection<T> getAll(Class<?> entity, Class<T> type);

    /**
     * Returns the first match and deletes every match; null if none.
     */
    <T> T getRemoveItem(Class<T> entity, String column, Object value);

    void insertOrReplace(Object item);

    /**
     * Removes the row matching the item.
     */
    void removeItem(Object item);

    /**
     * Removes every row whose column equals value.
     */
    void removeItem(Class<?> entity, String column, Object value);

    /**
     * Empties one entity's table; clearDb() with no argument empties all of them.
     */
    void clearDb(Class<?> entity);

    void clearDb();
}
