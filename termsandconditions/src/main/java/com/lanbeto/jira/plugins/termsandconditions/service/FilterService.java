/*
 * Declares a transactional check of whether a user acceptance passes a given filter, returning a
 * Boolean.
 */
package com.lanbeto.jira.plugins.termsandconditions.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.FilterModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.UserAcceptanceModel;

@Transactional
public interface FilterService {
    public Boolean isValid(UserAcceptanceModel userAcceptanceModel, FilterModel model);
}
