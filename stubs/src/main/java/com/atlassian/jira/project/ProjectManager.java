package com.atlassian.jira.project;

import java.util.List;

/** Stand-in for Jira's API (stubs/): only the members that the plugin and the host start call. */
public interface ProjectManager
{
    List<Project> getProjects();
}
