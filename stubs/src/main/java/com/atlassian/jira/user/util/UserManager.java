package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface UserManager
{
    ApplicationUser getUserByName(String username);
}
