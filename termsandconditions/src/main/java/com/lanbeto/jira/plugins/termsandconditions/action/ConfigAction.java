/*
 * Serves the Terms and Conditions configuration page for GET requests. execute first checks the
 * plugin license, then makes sure a global configuration exists, building and saving an empty one
 * on the first visit. It maps the outcome to one of the ConfigPath results: invalid license, view,
 * or error.
 */
package com.lanbeto.jira.plugins.termsandconditions.action;

import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.lanbeto.jira.plugins.termsandconditions.enums.ConfigPath;
import com.lanbeto.jira.plugins.termsandconditions.enums.Defaults;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.TermsAndConditionsException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.TermsAndConditionsModel;
import com.lanbeto.jira.plugins.termsandconditions.service.TermsAndConditionsService;
import com.lanbeto.jira.plugins.termsandconditions.service.UserAcceptanceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The configuration action that shows the Terms and Conditions configuration.
 */
@SupportedMethods(value = {RequestMethod.GET})
public class ConfigAction extends JiraWebActionSupport
{
	private static final long serialVersionUID = 2169146172758656132L;

	private static final Logger LOG = LoggerFactory.getLogger(ConfigAction.class);

	private TermsAndConditionsService termsAndConditionsService;
	
	private TermsAndConditionsModel termsAndConditions;
	private UserAcceptanceService userAcceptanceService;
	
	private PermissionManager permissionManager;
	private PluginLicenseManager licenseManager;

	private final I18nResolver i18n;

	// Holds the global configuration that initialiseModels loaded or created; it stays null until
	// execute gets past the license check.
	private TermsAndConditionsModel tcConfigModel;

	public ConfigAction(TermsAndConditionsService termsAndConditionsService, UserAcceptanceService userAcceptanceService, PermissionManager permissionManager, PluginLicenseManager licenseManager, I18nResolver i18n) 
	{
		this.termsAndConditionsService = termsAndConditionsService;
		this.userAcceptanceService = userAcceptanceService;
		this.permissionManager = permissionManager;
		this.licenseManager = licenseManager;
		this.i18n = i18n;

	}
	
	@Override
	@RequiresXsrfCheck
	public String execute()
	{
		// The license is checked before any service call, so an unlicensed instance never creates
		// the global configuration.
		if (!isLicenseValid())
		{
			return ConfigPath.INVALID_LICENSE.getPath();
		}

		try
		{
			// Ensure that we always have models created from database.
			initialiseModels();
			return ConfigPath.VIEW.getPath();
		}
		catch (TermsAndConditionsException | ServiceException e)
		{
			// Failures from both the lookup and the save end here, so the user gets the error view
			// instead of an exception.
			LOG.error("An error occurred retrieving the Terms and Conditions configuration." + e.getLocalizedMessage());
			return ConfigPath.ERROR.getPath();
		}
	}

	private void initialiseModels() throws TermsAndConditionsException, ServiceException
	{
		// Create 'global' config settings if it is null
		tcConfigModel = termsAndConditionsService.getByProject(Defaults.PROJECT.getText());

		if (tcConfigModel == null)
		{
			tcConfigModel = new TermsAndConditionsModel();
			termsAndConditionsService.save(tcConfigModel);
		}
	}

	// Both conditions must hold: a license is present, and it carries no error. A missing license
	// or a license with an error returns false, which execute turns into the invalid-license view.
	private boolean isLicenseValid()
	{
		if (licenseManager.getLicense().isDefined())
		{
			PluginLicense pluginLicense = licenseManager.getLicense().get();
			
			return !pluginLicense.getError().isDefined();
		}
		else
		{
			return false;
		}
	}
}
