package com.lanbeto.jira.plugins.termsandconditions.enums;

/**
 * The kinds of acceptance; the type values of the admin REST resource.
 */
public enum AcceptanceType
{
	/**
	 * The type query parameter is matched against these strings, ignoring case.
	 */
	USER("user"), GROUP("group");

	private String type;

	AcceptanceType(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}
}
