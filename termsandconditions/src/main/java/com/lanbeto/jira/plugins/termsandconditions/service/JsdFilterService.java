/*
 * Decides whether the user named in an acceptance holds the Service Desk Customers project role in
 * at least one project. The user is looked up by name, and the user's roles are checked in every
 * project.
 */
package com.lanbeto.jira.plugins.termsandconditions.service;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.FilterModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.UserAcceptanceModel;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsdFilterService  {
    ProjectRoleManager projectRoleManager;
    ProjectManager projectManager;
    UserManager userManager;
    private static final Logger LOG = LoggerFactory.getLogger(JsdFilterService.class);
    public JsdFilterService(
            ProjectRoleManager projectRoleManager,
            ProjectManager projectManager,
            UserManager userManager) {
        this.projectRoleManager = projectRoleManager;
        this.projectManager = projectManager;
        this.userManager = userManager;
    }

    public Boolean isValid(UserAcceptanceModel acceptance, FilterModel model){
        // Starts false and only ever changes to true, so a later project cannot undo a match. With
        // no projects the result stays false.
        Boolean isValid = false;
        ApplicationUser user = userManager.getUserByName(acceptance.getUsername());
        for(Project project : projectManager.getProjects()){
            Collection<ProjectRole> roles = projectRoleManager.getProjectRoles(user, project);
            // The role is looked up by this exact name. If no role has that name, jsd is null and
            // no project can match.
            ProjectRole jsd = projectRoleManager.getProjectRole("Service Desk Customers");
            if(jsd != null && roles.contains(jsd)){
                isValid = true;
            }
        }
        return isValid;
    }
}
