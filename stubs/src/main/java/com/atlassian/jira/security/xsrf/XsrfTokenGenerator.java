package com.atlassian.jira.security.xsrf;

import javax.servlet.http.HttpServletRequest;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface XsrfTokenGenerator
{
    boolean validateToken(HttpServletRequest request, String token);
}
