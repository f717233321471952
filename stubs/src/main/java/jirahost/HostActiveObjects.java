/*
 * Wraps each checked SQLException from the EntityManager in an IllegalStateException, whereas the
 * Active Objects plugin throws its own runtime ActiveObjectsSqlException.
 */
package jirahost;

import com.atlassian.activeobjects.external.ActiveObjects;

import java.sql.SQLException;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;
import net.java.ao.RawEntity;

/**
 * Stand-in for the host's Active Objects (stubs/): every call goes to the Active Objects
 * EntityManager over the host's JDBC URL.
 */
public final class HostActiveObjects implements ActiveObjects
{
    private final EntityManager manager;

    public HostActiveObjects(EntityManager manager)
    {
        this.manager = manager;
    }

    private interface Sql<R>
    {
        R run() throws SQLException;
    }

    private static <R> R call(Sql<R> sql)
    {
        try
        {
            return sql.run();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params)
    {
        return call(() -> manager.create(type, params));
    }

    @Override
    public <T extends RawEntity<K>, K> T get(Class<T> type, K key)
    {
        return call(() -> manager.get(type, key));
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type)
    {
        return call(() -> manager.find(type));
    }

    @Override
    public <T extends RawEntity<K>, K> void stream(Class<T> type, EntityStreamCallback<T, K> callback)
    {
        call(() -> {
            manager.stream(type, callback);
            return null;
        });
    }

    @Override
    public <T extends RawEntity<K>, K> void stream(Class<T> type, Query query, EntityStreamCallback<T, K> callback)
    {
        call(() -> {
            manager.stream(type, query, callback);
            return null;
        });
    }

    @Override
    public void delete(RawEntity<?>... entities)
    {
        call(() -> {
            manager.delete(entities);
            return null;
        });
    }
}
