package com.lanbeto.jira.plugins.termsandconditions.exceptions;

/**
 * Raised by the services when data cannot be found or stored.
 */
public class ServiceException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Controllers send this message to the client as the response body.
	 */
	public ServiceException(String message)
	{
		super(message);
	}
}
