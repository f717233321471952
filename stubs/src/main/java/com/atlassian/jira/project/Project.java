package com.atlassian.jira.project;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface Project
{
    String getKey();
}
