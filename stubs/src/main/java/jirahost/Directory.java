/*
 * Reads users, groups, projects and project roles out of the host settings at each call, and
 * answers the plugin's user, group, role and XSRF lookups from them and from the session of the
 * current request.
 */
package jirahost;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for the host's user, group and project directory (stubs/), read from the host file, and
 * the host components that answer from it and from the session of the current request.
 * <ul>
 * <li>{@code user.NAME=PASSWORD,GROUP,GROUP...}: a user, its password and its groups</li>
 * <li>{@code sysadmins=NAME,...}: the system administrators</li>
 * <li>{@code projects=KEY,...}: the projects</li>
 * <li>{@code role.KEY.ROLE NAME=NAME,...}: who holds a project role in project KEY</li>
 * </ul>
 */
final class Directory
{
    static final String USER = "jirahost.user";
    static final String TOKEN = "jirahost.xsrf.token";

    private final Properties settings;

    Directory(Properties settings)
    {
        this.settings = settings;
    }

    record User(String name) implements ApplicationUser, UserProfile
    {
        public String getUsername()
        {
            return name;
        }

        /**
         * The user key here is the username itself, whereas in Jira a user's key can differ from
         * the username.
         */
        public UserKey getUserKey()
        {
            return new UserKey(name);
        }
    }

    record GroupEntry(String name) implements Group
    {
        public String getName()
        {
            return name;
        }

        public int compareTo(Group other)
        {
            return name.compareTo(other.getName());
        }
    }

    record ProjectEntry(String key) implements Project
    {
        public String getKey()
        {
            return key;
        }
    }

    record RoleEntry(String name) implements ProjectRole
    {
        public String getName()
        {
            return name;
        }
    }

    private List<String> list(String key)
    {
        String value = settings.getProperty(key, "").trim();
        return value.isEmpty() ? new ArrayList<>() : Arrays.stream(value.split(",")).map(String::trim).collect(Collectors.toList());
    }

    boolean checkPassword(String name, String password)
    {
        List<String> entry = list("user." + name);
        return !entry.isEmpty() && entry.get(0).equals(password);
    }

    User user(String name)
    {
        return name != null && settings.containsKey("user." + name) ? new User(name) : null;
    }

    static User sessionUser(HttpServletRequest request)
    {
        HttpSession session = request == null ? null : request.getSession(false);
        Object name = session == null ? null : session.getAttribute(USER);
        return name == null ? null : new User((String) name);
    }

    final com.atlassian.jira.user.util.UserManager userManager = this::user;

    final UserUtil userUtil = name -> list("user." + name).stream().skip(1).map(GroupEntry::new)
            .collect(Collectors.toCollection(TreeSet<Group>::new));

    final ProjectManager projectManager = () -> list("projects").stream().<Project>map(ProjectEntry::new).collect(Collectors.toList());

    // Keys are role.PROJECT.ROLE NAME; project keys hold no dot.
    final ProjectRoleManager projectRoleManager = new ProjectRoleManager()
    {
        @Override
        public Collection<ProjectRole> getProjectRoles(ApplicationUser user, Project project)
        {
            String prefix = "role." + project.getKey() + ".";
            return settings.stringPropertyNames().stream()
                    .filter(key -> key.startsWith(prefix) && user != null && list(key).contains(user.getUsername()))
                    .map(key -> new RoleEntry(key.substring(prefix.length()))).collect(Collectors.toList());
        }

        @Override
        public ProjectRole getProjectRole(String name)
        {
            return settings.stringPropertyNames().stream()
                    .anyMatch(key -> key.startsWith("role.") && key.substring(key.indexOf('.', 5) + 1).equals(name))
                    ? new RoleEntry(name) : null;
        }
    };

    final com.atlassian.sal.api.user.UserManager salUserManager = new com.atlassian.sal.api.user.UserManager()
    {
        @Override
        public UserProfile getRemoteUser(HttpServletRequest request)
        {
            return sessionUser(request);
        }

        @Override
        public boolean isSystemAdmin(UserKey userKey)
        {
            // System administrators here come from the sysadmins list alone, not from the global
            // permission that Jira checks for this answer.
            return userKey != null && list("sysadmins").contains(userKey.getStringValue());
        }
    };

    final JiraAuthenticationContext authenticationContext = () -> sessionUser(Host.REQUEST.get());

    // Holds only for the token issued to the session of the request.
    final XsrfTokenGenerator xsrfTokenGenerator = (request, token) -> {
        HttpSession session = request.getSession(false);
        return token != null && session != null && token.equals(session.getAttribute(TOKEN));
    };
}
