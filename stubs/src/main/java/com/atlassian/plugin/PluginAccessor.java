package com.atlassian.plugin;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface PluginAccessor
{
}
