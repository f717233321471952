/*
 * Manages group acceptance rows through Active Objects: reading them as entities or models, saving
 * and updating them from models, and clearing their accepted flag. isAccepted, reset and
 * getByConfigId load every row and filter in memory rather than querying by column. Each reset
 * writes an AuditModel through the audit service, recording the group and the logged-in user.
 * Lookups by a missing ID log and throw a ServiceException with a localized message.
 */
package com.lanbeto.jira.plugins.termsandconditions.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.sal.api.message.I18nResolver;
import com.lanbeto.jira.plugins.termsandconditions.ao.GroupAcceptance;
import com.lanbeto.jira.plugins.termsandconditions.enums.Defaults;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.AuditModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.GroupAcceptanceModel;
import com.lanbeto.jira.plugins.termsandconditions.util.AcceptanceDaoToAcceptanceModelMapper;
import com.lanbeto.jira.plugins.termsandconditions.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of {@code GroupAcceptanceService}
 */
@Transactional
public class GroupAcceptanceServiceImpl implements GroupAcceptanceService {

    private final ActiveObjects activeObjects;
    private final I18nResolver i18n;
    private final AuditService auditService;

    private static final Logger LOG = LoggerFactory.getLogger(GroupAcceptanceServiceImpl.class);

    /**
     * Constructor
     * 
     * @param ao
     *            active objects
     * @param i18n
     *            resolve provider
     * @param auditService
     *            audit service
     */
    public GroupAcceptanceServiceImpl(ActiveObjects ao, I18nResolver i18n, AuditService auditService) {
        this.activeObjects = Util.checkNotNull(ao);
        this.i18n = Util.checkNotNull(i18n);
        this.auditService = Util.checkNotNull(auditService);
    }

    @Override
    public List<GroupAcceptanceModel> getAllAcceptedGroupModels() throws ServiceException {
        // With all set to true, getAcceptances ignores the zero limit and offset and returns every
        // accepted group.
        return getAcceptances(0, 0, true);
    }

    @Override
    public boolean isAccepted(String groupName) throws ServiceException {
        // A null or empty name returns false without a query. Otherwise the first row whose name
        // matches decides the result, and no match also gives false.
        if (groupName != null && !groupName.isEmpty()) {
            for (GroupAcceptance acceptance : activeObjects.find(GroupAcceptance.class)) {
                if (acceptance.getName().equals(groupName))
                    return acceptance.isAccepted();
            }
        }
        return false;
    }

    @Override
    public void reset(int id) throws ServiceException {
        // Non-positive IDs do nothing. The matching row has its flag cleared and is saved, and
        // then an audit entry is written.
        if (id > 0) {
            for (GroupAcceptance acceptance : activeObjects.find(GroupAcceptance.class)) {
                if (acceptance.getID() == id) {
                    acceptance.setAccepted(false);
                    acceptance.save();
                    createAndSaveAudit(acceptance);
                }
            }
        }
    }

    @Override
    public void resetAll() throws ServiceException {
        // Calls reset once per row, and each call scans all rows again to find its ID. Every row
        // gets its own audit entry, including rows that were already not accepted.
        for (GroupAcceptance acceptance : activeObjects.find(GroupAcceptance.class)) {
            reset(acceptance.getID());
        }
    }

    @Override
    public List<GroupAcceptance> getAll() {
        List<GroupAcceptance> groups = new ArrayList<>();
        activeObjects.stream(GroupAcceptance.class, acceptance -> {
            groups.add(acceptance);
        });
        return groups;
    }

    @Override
    public List<GroupAcceptanceModel> get(int limit, int offset) {
        return getAcceptances(limit, offset, false);
    }

    /**
     * Pages the rows first and then keeps only the accepted ones, so a page can hold fewer than
     * limit models. For example, with limit 10 and offset 20, rows 21 to 30 are read and only the
     * accepted rows among them are returned. With all set, no limit or offset is applied.
     */
    public List<GroupAcceptanceModel> getAcceptances(int limit, int offset, boolean all) {
        List<GroupAcceptanceModel> acceptedGroups = new ArrayList<>();
        Query query = Query.select("ID, NAME, ACCEPTED, ACCEPTANCE_ID, DATEAND_TIME, TERMS_AND_CONDITIONS_ID");
        if (!all)
            query = query.limit(limit).offset(offset);

        activeObjects.stream(GroupAcceptance.class, query, acceptance -> {
            if (acceptance.isAccepted()) {
                acceptedGroups.add(AcceptanceDaoToAcceptanceModelMapper.mapStatusDaoToGroupModel(acceptance));
            }
        });
        return acceptedGroups;
    }

    @Override
    public GroupAcceptanceModel getModelById(int id) throws ServiceException {
        GroupAcceptanceModel model = null;
        GroupAcceptance dao = activeObjects.get(GroupAcceptance.class, id);

        if (dao != null) {
            model = AcceptanceDaoToAcceptanceModelMapper.mapStatusDaoToGroupModel(dao);
            LOG.debug("Status was found with ID: " + id);
        } else {
            LOG.error(i18n.getText("termsandconditions.status.get.fail"));
            throw new ServiceException(i18n.getText("termsandconditions.status.get.fail"));
        }

        return model;
    }

    @Override
    public GroupAcceptance getById(int id) throws ServiceException {
        GroupAcceptance dao = activeObjects.get(GroupAcceptance.class, id);

        if (dao == null) {
            LOG.error(i18n.getText("termsandconditions.status.get.fail"));
            throw new ServiceException(i18n.getText("termsandconditions.status.get.fail"));
        }

        return dao;
    }

    /**
     * Uses find to load all rows at once and maps every row, accepted or not. By contrast,
     * getAllAcceptedGroupModels keeps only the accepted rows.
     */
    @Override
    public List<GroupAcceptanceModel> getList() throws ServiceException {
        List<GroupAcceptanceModel> models = new ArrayList<GroupAcceptanceModel>();
        GroupAcceptance[] acceptances = activeObjects.find(GroupAcceptance.class);

        for (GroupAcceptance a : acceptances) {
            GroupAcceptanceModel model = AcceptanceDaoToAcceptanceModelMapper.mapStatusDaoToGroupModel(a);
            models.add(model);
        }

        return models;
    }

    /**
     * Streams every row and keeps those linked to the given terms-and-conditions ID. The
     * comparison happens in memory, not in the query.
     */
    @Override
    public List<GroupAcceptance> getByConfigId(int tcsId) throws ServiceException {
        List<GroupAcceptance> groupsByTCsId = new ArrayList<>();

        Query query = Query.select("ID, NAME, ACCEPTED, ACCEPTANCE_ID, DATEAND_TIME, TERMS_AND_CONDITIONS_ID");
        activeObjects.stream(GroupAcceptance.class, query, acceptance -> {
            if (acceptance.getTermsAndConditions().getID() == tcsId) {
                groupsByTCsId.add(acceptance);
            }
        });
        return groupsByTCsId;
    }

    /**
     * Names are added in the order the accepted rows were streamed. If several accepted rows share
     * a name, the name appears more than once.
     */
    @Override
    public List<String> getAllAcceptedGroupNames() throws ServiceException {
        List<String> groupNames = new ArrayList<>();
        for (GroupAcceptanceModel model : getAllAcceptedGroupModels()) {
            groupNames.add(model.getName());
        }

        return groupNames;
    }

    /**
     * Always inserts a new row, whatever ID the model carries, and returns the saved entity.
     */
    @Override
    public GroupAcceptance save(GroupAcceptanceModel model) throws ServiceException {
        GroupAcceptance dao = activeObjects.create(GroupAcceptance.class);
        AcceptanceDaoToAcceptanceModelMapper.mapGroupAcceptanceModelToDao(model, dao);
        dao.save();
        return dao;
    }

    /**
     * Fails through getById when the model's ID has no row, so update never creates one.
     */
    @Override
    public GroupAcceptance update(GroupAcceptanceModel model) throws ServiceException {
        GroupAcceptance dao = getById(model.getId());
        AcceptanceDaoToAcceptanceModelMapper.mapGroupAcceptanceModelToDao(model, dao);
        dao.save();
        return dao;
    }

    /**
     * Unlike AuditServiceImpl.delete, a missing ID throws a ServiceException through getById.
     */
    @Override
    public void delete(int id) throws ServiceException {
        GroupAcceptance dao = getById(id);
        activeObjects.delete(dao);
    }

    /**
     * Builds the audit entry for a reset from the RESET action text, the current time as a Date
     * string, the group name and the username of the user logged in to the current request. It is
     * then saved as a new audit.
     */
    private void createAndSaveAudit(GroupAcceptance groupAcceptance) throws ServiceException {
        // Create model
        AuditModel auditModel = new AuditModel();
        auditModel.setAction(Defaults.RESET.getText());
        auditModel.setDatetime(Calendar.getInstance().getTime().toString());
        auditModel.setGroup(groupAcceptance.getName());
        auditModel.setUsername(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser().getUsername());
        // Save model
        auditService.save(auditModel);
    }
}
