/*
 * Runs matching methods on the calling thread; a throwing listener is logged and the rest still
 * run, and a listener registered twice is kept once.
 */
package jirahost;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host's event publisher (stubs/): hands each event to the {@code @EventListener}
 * methods of the registered listeners that take its type. A failing listener is logged.
 */
public final class HostEvents implements EventPublisher
{
    private static final Logger LOG = LoggerFactory.getLogger(HostEvents.class);
    private final Set<Object> listeners = ConcurrentHashMap.newKeySet();

    @Override
    public void publish(Object event)
    {
        for (Object listener : listeners)
        {
            for (Method method : listener.getClass().getMethods())
            {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event))
                {
                    try
                    {
                        method.invoke(listener, event);
                    }
                    catch (ReflectiveOperationException e)
                    {
                        LOG.error("Listener " + method + " failed", e);
                    }
                }
            }
        }
    }

    @Override
    public void register(Object listener)
    {
        listeners.add(listener);
    }

    @Override
    public void unregister(Object listener)
    {
        listeners.remove(listener);
    }
}
