package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface JiraAuthenticationContext
{
    ApplicationUser getLoggedInUser();
}
