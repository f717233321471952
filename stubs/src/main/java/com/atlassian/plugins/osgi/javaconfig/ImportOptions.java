package com.atlassian.plugins.osgi.javaconfig;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public final class ImportOptions
{
    private ImportOptions()
    {
    }

    public static ImportOptions defaultOptions()
    {
        return new ImportOptions();
    }
}
