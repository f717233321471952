package com.atlassian.jira.security.request;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public enum RequestMethod
{
    GET, POST, PUT, DELETE
}
