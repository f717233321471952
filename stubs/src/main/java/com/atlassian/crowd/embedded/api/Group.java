package com.atlassian.crowd.embedded.api;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface Group extends Comparable<Group>
{
    String getName();
}
