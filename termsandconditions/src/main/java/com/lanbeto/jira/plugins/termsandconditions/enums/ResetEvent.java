package com.lanbeto.jira.plugins.termsandconditions.enums;

/**
 * The action type of a save from the Config tab.
 */
public enum ResetEvent
{
	/**
	 * APPLY saves the config; RESET is the other save action from the Config tab.
	 */
	APPLY, RESET;
}
