/*
 * Builds the plugin's own objects (the configuration action, the login listener, a web-resource
 * condition evaluator, the services and the REST controllers) by calling their constructors with
 * beans from this context. Spring resolves each parameter by type and creates the dependencies
 * first, so the order of the methods here does not matter. The services form a chain: the audit
 * service feeds the group acceptance service, which feeds the terms-and-conditions service, and
 * all three feed the user acceptance service. The actions and controllers sit on top of that
 * chain.
 */
package com.lanbeto.jira.plugins.termsandconditions.spring;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.lanbeto.jira.plugins.compactcards.conditions.ConditionEvaluatorImpl;
import com.lanbeto.jira.plugins.termsandconditions.action.ConfigAction;
import com.lanbeto.jira.plugins.termsandconditions.events.LoginEventListener;
import com.lanbeto.jira.plugins.termsandconditions.rest.TermsAndConditionsConfigController;
import com.lanbeto.jira.plugins.termsandconditions.rest.TermsAndConditionsController;
import com.lanbeto.jira.plugins.termsandconditions.service.AuditService;
import com.lanbeto.jira.plugins.termsandconditions.service.AuditServiceImpl;
import com.lanbeto.jira.plugins.termsandconditions.service.GroupAcceptanceService;
import com.lanbeto.jira.plugins.termsandconditions.service.GroupAcceptanceServiceImpl;
import com.lanbeto.jira.plugins.termsandconditions.service.JsdFilterService;
import com.lanbeto.jira.plugins.termsandconditions.service.TermsAndConditionsService;
import com.lanbeto.jira.plugins.termsandconditions.service.TermsAndConditionsServiceImpl;
import com.lanbeto.jira.plugins.termsandconditions.service.UserAcceptanceService;
import com.lanbeto.jira.plugins.termsandconditions.service.UserAcceptanceServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * List of beans defined by this plugin
 */
@Configuration
@Import({ AtlassianPackagedSpringBeans.class })
public class TermsAndConditionsSpringBeans
{

    @Bean
    public ConfigAction configAction(TermsAndConditionsService termsAndConditionsService, UserAcceptanceService userAcceptanceService,
                                     PermissionManager permissionManager, PluginLicenseManager licenseManager, I18nResolver i18n)
    {
        // The action gets the permission and license managers as well as both content services, so
        // permission and license checks can sit alongside configuration work.
        return new ConfigAction(termsAndConditionsService, userAcceptanceService, permissionManager, licenseManager, i18n);
    }

    @Bean
    public LoginEventListener loginEventListener(EventPublisher eventPublisher, UserAcceptanceService userAcceptanceService, I18nResolver i18n)
    {
        // The listener gets the EventPublisher itself, together with the user acceptance service
        // that it can consult after a login.
        return new LoginEventListener(eventPublisher, userAcceptanceService, i18n);
    }

    // The compact cards web-resource condition is made with this evaluator.
    @Bean
    public ConditionEvaluatorImpl conditionEvaluatorImpl(PluginLicenseManager licenseManager)
    {
        // Only the license manager is passed in, so the evaluator's inputs are limited to the
        // plugin licence.
        return new ConditionEvaluatorImpl(licenseManager);
    }

    /**
     * Services
     */

    @Bean
    public AuditServiceImpl auditServiceImpl(ActiveObjects activeObjects, I18nResolver i18n)
    {
        // The audit service depends only on persistence and i18n. This makes it the root of the
        // service chain, and the other services receive it as AuditService.
        return new AuditServiceImpl(activeObjects, i18n);
    }

    @Bean
    public GroupAcceptanceServiceImpl groupAcceptanceServiceImpl(ActiveObjects activeObjects, I18nResolver i18n, AuditService auditService)
    {
        // Group acceptance records are persisted through ActiveObjects, and the audit service is
        // available to them.
        return new GroupAcceptanceServiceImpl(activeObjects, i18n, auditService);
    }

    @Bean
    public JsdFilterService jsdFilterService(ProjectRoleManager projectRoleManager, ProjectManager projectManager, UserManager userManager)
    {
        // Unlike the other services, this bean is declared by its concrete class with no Impl
        // suffix. It uses Jira's UserManager, not the SAL one.
        return new JsdFilterService(projectRoleManager, projectManager, userManager);
    }

    @Bean
    public TermsAndConditionsServiceImpl termsAndConditionsServiceImpl(ActiveObjects activeObjects, GroupAcceptanceService groupAcceptanceService)
    {
        // This service receives the group acceptance service so that a configuration can be tied
        // to its groups.
        return new TermsAndConditionsServiceImpl(activeObjects, groupAcceptanceService);
    }

    @Bean
    public UserAcceptanceServiceImpl userAcceptanceServiceImpl(ActiveObjects activeObjects, I18nResolver i18n, UserUtil userUtil, GroupAcceptanceService groupAcceptanceService,
                                                               TermsAndConditionsService termsAndConditionsService, AuditService auditService)
    {
        // This has the widest set of dependencies of the services: user lookups through UserUtil,
        // plus the group, terms-and-conditions and audit services.
        return new UserAcceptanceServiceImpl(activeObjects, i18n, userUtil, groupAcceptanceService, termsAndConditionsService, auditService);
    }

    /**
     * Controllers
     */

    @Bean
    public TermsAndConditionsConfigController termsAndConditionsConfigController(UserAcceptanceService userAcceptanceService, GroupAcceptanceService groupAcceptanceService,
                                                                                 TermsAndConditionsService termsAndConditionsService, JsdFilterService jsdFilterService, com.atlassian.sal.api.user.UserManager salUserManager)
    {
        // The configuration controller gets the SAL UserManager, while the services and the filter
        // above use Jira's.
        return new TermsAndConditionsConfigController(userAcceptanceService, groupAcceptanceService, termsAndConditionsService, jsdFilterService, salUserManager);
    }

    @Bean
    public TermsAndConditionsController termsAndConditionsController(TermsAndConditionsService termsAndConditionsService, UserAcceptanceService userAcceptanceService,
                                                                    PluginLicenseManager licenseManager, I18nResolver i18n)
    {
        // The public controller gets the license manager and i18n besides the two services it
        // serves from.
        return new TermsAndConditionsController(termsAndConditionsService, userAcceptanceService, licenseManager, i18n);
    }

}
