package com.atlassian.jira.security.roles;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface ProjectRoleManager
{
    Collection<ProjectRole> getProjectRoles(ApplicationUser user, Project project);

    ProjectRole getProjectRole(String name);
}
