package com.lanbeto.jira.plugins.termsandconditions.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.lanbeto.jira.plugins.termsandconditions.ao.Acceptance;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.UserAcceptanceModel;

import java.util.List;

/**
 * @see UserAcceptanceServiceImpl
 */
@Transactional
public interface UserAcceptanceService extends
		AcceptanceService<UserAcceptanceModel, Acceptance> {
	/**
	 * Retrieves all the users who had accepted the T&C
	 * 
	 * @return a list with all the users who accepted the T&C
	 */
	List<UserAcceptanceModel> getAllAcceptedUserModels() throws ServiceException;

	/**
	 * Returns true if the user belongs to any configured group for
	 * authorization
	 * 
	 * @param username
	 * @return true if the user is in an accepted group, false otherwise
	 * @throws ServiceException
	 */
	boolean isUserInAcceptedGroup(String username) throws ServiceException;

	/**
	 * Retrieve a data object with data call "Status" for a specific User
	 * 
	 * @param username
	 * @return a DAO object representing Status data
	 */
	Acceptance getByUsername(String username);

	/**
	 * Saves or updates the result of user acceptance
	 * 
	 * @param model
	 * @return acceptance model
	 * @throws ServiceException
	 */
	UserAcceptanceModel saveOrUpdate(UserAcceptanceModel model)
			throws ServiceException;

}
