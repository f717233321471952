/*
 * Stores and reads audit records through Active Objects, converting between Audit entities and
 * AuditModel objects with the mapper in both directions. Reads either stream every row (getAll,
 * getList) or fetch one row by ID. A lookup that finds nothing logs and throws a ServiceException
 * with a localized message. Writes copy the model onto an entity and save it.
 */
package com.lanbeto.jira.plugins.termsandconditions.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.sal.api.message.I18nResolver;
import com.lanbeto.jira.plugins.termsandconditions.ao.Audit;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.AuditModel;
import com.lanbeto.jira.plugins.termsandconditions.util.AuditDaoToAuditModelMapper;

import java.util.ArrayList;
import java.util.List;

import net.java.ao.EntityStreamCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of {@code AuditService}
 */
@Transactional
public class AuditServiceImpl implements AuditService {

    /**
     * I18n
     */
    private final I18nResolver i18n;

    /**
     * Active objects
     */
    private final ActiveObjects activeObjects;

    /**
     * Logger
     */
    private final Logger LOG = LoggerFactory.getLogger(AuditServiceImpl.class);

    /**
     * Constructor
     */
    public AuditServiceImpl(ActiveObjects activeObjects, I18nResolver i18n) {
	this.activeObjects = activeObjects;
	this.i18n = i18n;
    }
    
    /**
     * Streams all Audit rows into a new list through the callback. The list is empty when the
     * table has no rows.
     */
    @Override
    public List<Audit> getAll() {
        final List<Audit> audits = new ArrayList<>();
        activeObjects.stream(Audit.class, new EntityStreamCallback<Audit, Integer>() {
            @Override
            public void onRowRead(Audit audit) {
                audits.add(audit);
            }
        });
        return audits;
    }

    /**
     * Builds on getAll, so it reads the whole table before mapping each entity to a model.
     */
    @Override
    public List<AuditModel> getList() throws ServiceException {
	List<AuditModel> models = new ArrayList<AuditModel>();
	List<Audit> audits = getAll();

	for (Audit a : audits) {
	    AuditModel model = AuditDaoToAuditModelMapper.auditDaoToModelMapper(a);
	    models.add(model);
	}

	return models;
    }

    @Override
    public AuditModel get(int id) throws ServiceException {
	AuditModel model = null;
	Audit dao = activeObjects.get(Audit.class, id);

	if (dao != null) {
	    model = AuditDaoToAuditModelMapper.auditDaoToModelMapper(dao);
	    LOG.info("Audit was found with ID: " + id);
	} else {
	    // The same localized message goes both to the log and into the exception.
	    LOG.error(i18n.getText("termsandconditions.audit.get.fail"));
	    throw new ServiceException(i18n.getText("termsandconditions.audit.get.fail"));
	}

	return model;
    }

    /**
     * A positive model ID updates that row and throws if the row is gone; zero or a negative ID
     * creates a new row. Returns the model passed in, not the entity, so the new row's ID is only
     * seen in the log.
     */
    @Override
    public AuditModel save(AuditModel model) throws ServiceException {
	Audit dao;
	if (model.getId() > 0) {
	    dao = activeObjects.get(Audit.class, model.getId());
	    if (dao == null) {
		LOG.error(i18n.getText("termsandconditions.audit.get.fail"));
		throw new ServiceException(i18n.getText("termsandconditions.audit.get.fail"));
	    }
	} else {
	    dao = activeObjects.create(Audit.class);
	}
	dao = AuditDaoToAuditModelMapper.auditModelToDaoMapper(model, dao);
	dao.save();
	LOG.info("CREATED - Audit with ID :" + dao.getID());
	return model;
    }

    /**
     * Unlike save, this never creates a row: an ID with no matching row throws.
     */
    @Override
    public AuditModel update(AuditModel model) throws ServiceException {
	Audit dao = activeObjects.get(Audit.class, model.getId());

	if (dao != null) {
	    dao = AuditDaoToAuditModelMapper.auditModelToDaoMapper(model, dao);
	    dao.save();
	    LOG.info("UPDATED - Audit with ID :" + dao.getID());
	} else {
	    LOG.error(i18n.getText("termsandconditions.audit.update.fail"));
	    throw new ServiceException(i18n.getText("termsandconditions.audit.update.fail"));
	}

	return model;
    }

    /**
     * A missing ID is silently ignored, and no ServiceException is thrown here.
     */
    @Override
    public void delete(int id) {
        Audit dao = activeObjects.get(Audit.class, id);
        if (dao != null) {
	    activeObjects.delete(dao);
        }
    }
}
