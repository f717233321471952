package com.atlassian.jira.config.properties;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface APKeys
{
    String JIRA_BASEURL = "jira.baseurl";
}
