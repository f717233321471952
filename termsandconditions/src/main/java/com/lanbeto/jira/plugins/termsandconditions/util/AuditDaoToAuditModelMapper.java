package com.lanbeto.jira.plugins.termsandconditions.util;

import com.lanbeto.jira.plugins.termsandconditions.ao.Audit;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.AuditModel;

/**
 * Maps audit entries between models and DAOs
 */
public class AuditDaoToAuditModelMapper
{

    /**
     * Copies the values of an audit model into the given audit DAO.
     *
     * @param model
     * @return The given dao, filled from the model
     */
    public static Audit auditModelToDaoMapper(AuditModel model, Audit dao)
    {
        // Copies only these fields; the ID is never taken from the model, and the caller must save
        // the entity.
        dao.setUsername(model.getUsername());
        dao.setAcceptedGroup(model.getGroup());
        dao.setAction(model.getAction());
        dao.setDateandTime(model.getDatetime());

        return dao;
    }

    public static AuditModel auditDaoToModelMapper(Audit dao)
    {
        AuditModel auditModel = new AuditModel();
        auditModel.setAction(dao.getAction());
        auditModel.setDatetime(dao.getDateandTime());
        auditModel.setUsername(dao.getUsername());
        auditModel.setId(dao.getID());
        auditModel.setGroup(dao.getAcceptedGroup());

        return auditModel;
    }

}
