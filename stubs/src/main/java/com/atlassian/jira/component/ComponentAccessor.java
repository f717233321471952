package com.atlassian.jira.component;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public final class ComponentAccessor
{
    // What the host exports to plugins; the host start fills it.
    private static final Map<Class<?>, Object> COMPONENTS = new ConcurrentHashMap<>();

    private ComponentAccessor()
    {
    }

    /**
     * Jira's own ComponentAccessor has no public register method.
     */
    public static <T> void register(Class<T> type, T component)
    {
        COMPONENTS.put(type, component);
    }

    public static <T> T getComponentOfType(Class<T> type)
    {
        return type.cast(COMPONENTS.get(type));
    }

    public static ApplicationProperties getApplicationProperties()
    {
        return getComponentOfType(ApplicationProperties.class);
    }

    public static JiraAuthenticationContext getJiraAuthenticationContext()
    {
        return getComponentOfType(JiraAuthenticationContext.class);
    }
}
