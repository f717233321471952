/*
 * Extends the generic acceptance service for group acceptances. It adds queries for accepted
 * groups, as models or just names, and for the group acceptances tied to one terms-and-conditions
 * ID.
 */
package com.lanbeto.jira.plugins.termsandconditions.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.lanbeto.jira.plugins.termsandconditions.ao.GroupAcceptance;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.GroupAcceptanceModel;

import java.util.List;

/**
 * Handles Groups acceptance status methods
 */
@Transactional
public interface GroupAcceptanceService extends AcceptanceService<GroupAcceptanceModel, GroupAcceptance> {
    public List<GroupAcceptanceModel> getAllAcceptedGroupModels() throws ServiceException;
    public List<String> getAllAcceptedGroupNames() throws ServiceException;

    List<GroupAcceptance> getByConfigId(int tcsId) throws ServiceException;
}
