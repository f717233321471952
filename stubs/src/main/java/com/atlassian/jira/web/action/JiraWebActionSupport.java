package com.atlassian.jira.web.action;

import java.io.Serializable;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public abstract class JiraWebActionSupport implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** Runs the action and names its result, the view that the descriptor maps to it. */
    public abstract String execute() throws Exception;
}
