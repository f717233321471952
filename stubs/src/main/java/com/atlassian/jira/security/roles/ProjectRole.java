package com.atlassian.jira.security.roles;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface ProjectRole
{
    String getName();
}
