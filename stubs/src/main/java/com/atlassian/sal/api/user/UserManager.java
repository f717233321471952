package com.atlassian.sal.api.user;

import javax.servlet.http.HttpServletRequest;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface UserManager
{
    UserProfile getRemoteUser(HttpServletRequest request);

    boolean isSystemAdmin(UserKey userKey);
}
