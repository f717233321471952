package com.lanbeto.jira.plugins.termsandconditions.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.lanbeto.jira.plugins.termsandconditions.ao.Audit;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.AuditModel;

/**
 * Service interface that aids editing and accessing of audits.
 */
@Transactional
public interface AuditService extends RestEntity<AuditModel, Audit> {

}
