package com.atlassian.sal.api.message;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface I18nResolver
{
    String getText(String key);
}
