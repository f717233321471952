/*
 * Fixed fallback texts for button labels, title and content, plus "global", the project key under
 * which the shared configuration is saved and looked up.
 */
package com.lanbeto.jira.plugins.termsandconditions.enums;

/**
 * Default values for the plugin.
 */
public enum Defaults
{
	ACCEPT("Accept"), DECLINE("Decline"), RESET("Reset"), TITLE("Terms and Conditions"), CONTENT("[Your Terms and Conditions go here]"), PROJECT("global");
	
	private String text;
	
	Defaults(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}
}
