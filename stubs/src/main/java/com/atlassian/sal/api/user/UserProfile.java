package com.atlassian.sal.api.user;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface UserProfile
{
    UserKey getUserKey();
}
