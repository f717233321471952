/*
 * Adds a lookup of a terms-and-conditions model by project, given as a name string, to the generic
 * transactional REST entity operations for TermsAndConditions.
 */
package com.lanbeto.jira.plugins.termsandconditions.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.lanbeto.jira.plugins.termsandconditions.ao.TermsAndConditions;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.TermsAndConditionsModel;

/**
 * Service interface that aids editing and accessing of terms and conditions.
 */
@Transactional
public interface TermsAndConditionsService extends RestEntity<TermsAndConditionsModel, TermsAndConditions> {
    
    public TermsAndConditionsModel getByProject(String name) throws ServiceException;

}
