package com.lanbeto.jira.plugins.termsandconditions.enums;

/**
 * The results of the config action; atlassian-plugin.xml maps each to a view.
 */
public enum ConfigPath
{
	/**
	 * getPath gives the string, not the constant name: VIEW yields success.
	 */
	VIEW("success"), ERROR("error"), INVALID_LICENSE("invalidlicense");

	private String path;

	ConfigPath(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}
}
