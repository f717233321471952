package com.atlassian.plugins.osgi.javaconfig;

import com.atlassian.jira.component.ComponentAccessor;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public final class OsgiServices
{
    private OsgiServices()
    {
    }

    // The host exports one registry of components: what ComponentAccessor hands out.
    public static <T> T importOsgiService(Class<T> type, ImportOptions options)
    {
        // This stub ignores the options, unlike the real library.
        T service = ComponentAccessor.getComponentOfType(type);
        if (service == null)
        {
            throw new IllegalStateException("The host exports no " + type.getName());
        }
        return service;
    }

    public static <T> T importOsgiService(Class<T> type)
    {
        return importOsgiService(type, ImportOptions.defaultOptions());
    }
}
