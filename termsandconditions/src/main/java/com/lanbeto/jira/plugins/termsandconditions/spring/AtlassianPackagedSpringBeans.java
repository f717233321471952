/*
 * Makes host-application services available to the plugin's Spring context as injectable beans.
 * Each method asks the OSGi service registry, through OsgiServices.importOsgiService, for the
 * service registered under the given interface and returns it as the bean of that type.
 * TermsAndConditionsSpringBeans imports this class, so its constructor parameters are resolved by
 * type against these beans.
 */
package com.lanbeto.jira.plugins.termsandconditions.spring;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugins.osgi.javaconfig.ImportOptions;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * A list of beans provided by Atlassian that we need.
 */
@Configuration
public class AtlassianPackagedSpringBeans
{

    @Bean
    public PermissionManager permissionManager()
    {
        return OsgiServices.importOsgiService(PermissionManager.class, ImportOptions.defaultOptions());
    }

    @Bean
    public PluginLicenseManager pluginLicenseManager()
    {
        return OsgiServices.importOsgiService(PluginLicenseManager.class, ImportOptions.defaultOptions());
    }

    @Bean
    public ActiveObjects activeObjects()
    {
        return OsgiServices.importOsgiService(ActiveObjects.class, ImportOptions.defaultOptions());
    }

    @Bean
    public EventPublisher eventPublisher()
    {
        // Only this import uses the overload that takes no ImportOptions; the others pass
        // ImportOptions.defaultOptions() explicitly.
        return OsgiServices.importOsgiService(EventPublisher.class);
    }

    @Bean
    public I18nResolver i18nResolver()
    {
        return OsgiServices.importOsgiService(I18nResolver.class, ImportOptions.defaultOptions());
    }

    @Bean
    public PluginAccessor pluginAccessor()
    {
        return OsgiServices.importOsgiService(PluginAccessor.class, ImportOptions.defaultOptions());
    }

    @Bean
    public UserManager userManager()
    {
        return OsgiServices.importOsgiService(UserManager.class, ImportOptions.defaultOptions());
    }

    /**
     * Jira's UserManager and SAL's UserManager share a simple name, so the SAL type is fully
     * qualified here. The two beans differ by type and method name, which lets the controller bean
     * ask for the SAL one by its type.
     */
    @Bean
    public com.atlassian.sal.api.user.UserManager salUserManager()
    {
        return OsgiServices.importOsgiService(com.atlassian.sal.api.user.UserManager.class, ImportOptions.defaultOptions());
    }

    @Bean
    public ProjectRoleManager projectRoleManager()
    {
        return OsgiServices.importOsgiService(ProjectRoleManager.class, ImportOptions.defaultOptions());
    }

    @Bean
    public ProjectManager projectManager()
    {
        return OsgiServices.importOsgiService(ProjectManager.class, ImportOptions.defaultOptions());
    }

    @Bean
    public UserUtil userUtil()
    {
        return OsgiServices.importOsgiService(UserUtil.class, ImportOptions.defaultOptions());
    }

}
