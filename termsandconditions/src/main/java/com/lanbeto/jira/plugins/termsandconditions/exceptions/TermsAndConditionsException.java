package com.lanbeto.jira.plugins.termsandconditions.exceptions;

/**
 * Raised when the terms and conditions configuration cannot be prepared.
 */
public class TermsAndConditionsException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TermsAndConditionsException(String message)
	{
		super(message);
	}
}
