package com.lanbeto.jira.plugins.termsandconditions.ao;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

/**
 * An entity for the JIRA active objects features to access the TCS config.
 */
@Preload
@Table(value = "TCS")
@Indexes(value =
    { @Index(name = "tcs_page_title", methodNames = "getPageTitle"), @Index(name = "tcs_accept_button_label", methodNames = "getAcceptButtonLabel"),
            @Index(name = "tcs_decline_button_label", methodNames = "getDeclineButtonLabel"), @Index(name = "project", methodNames = "getProject") })
public interface TermsAndConditions extends Entity
{
	// Every indexed string column is capped at 255 characters so it can be indexed.
	@StringLength(255)
	public String getPageTitle();
	public void setPageTitle(String pageTitle);

	@StringLength(255)
	public String getAcceptButtonLabel();
	public void setAcceptButtonLabel(String acceptButtonLabel);

	@StringLength(255)
	public String getDeclineButtonLabel();
	public void setDeclineButtonLabel(String declineButtonLabel);

	// Data is unlimited length and so is left out of the indexes.
	@StringLength(StringLength.UNLIMITED)
	public String getData();
	public void setData(String data);

	// Hook to determine which set of config to take. (Apply to the global config for example)
	@StringLength(255)
	public String getProject();
	// The global config uses the value of Defaults.PROJECT, "global".
	public void setProject(String project);
	
	// Filled from GroupAcceptance rows whose termsAndConditions points at this entity.
	@OneToMany
	GroupAcceptance[] getGroupAcceptances();

}
