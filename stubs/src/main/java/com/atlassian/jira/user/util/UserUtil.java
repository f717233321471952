package com.atlassian.jira.user.util;

import com.atlassian.crowd.embedded.api.Group;

import java.util.SortedSet;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface UserUtil
{
    SortedSet<Group> getGroupsForUser(String username);
}
