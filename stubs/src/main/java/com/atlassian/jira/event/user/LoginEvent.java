package com.atlassian.jira.event.user;

import com.atlassian.jira.user.ApplicationUser;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public class LoginEvent
{
    private final ApplicationUser user;

    public LoginEvent(ApplicationUser user)
    {
        this.user = user;
    }

    public ApplicationUser getUser()
    {
        return user;
    }
}
