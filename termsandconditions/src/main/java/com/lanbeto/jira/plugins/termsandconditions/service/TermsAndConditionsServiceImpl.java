package com.lanbeto.jira.plugins.termsandconditions.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.tx.Transactional;
import com.lanbeto.jira.plugins.termsandconditions.ao.TermsAndConditions;
import com.lanbeto.jira.plugins.termsandconditions.enums.Defaults;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.TermsAndConditionsModel;
import com.lanbeto.jira.plugins.termsandconditions.util.TermsAndConditionsDaoToModelMapper;
import com.lanbeto.jira.plugins.termsandconditions.util.Util;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import net.java.ao.EntityStreamCallback;

import org.apache.commons.lang3.StringUtils;

/**
 * Terms and Conditions services that manages the data provider to connect to
 * retrive/save/edit terms and conditions and extract the underlying data model
 * used by the service client
 * 
 */
@Transactional
public class TermsAndConditionsServiceImpl implements TermsAndConditionsService {
    /**
     * An instance of ActiveObjects.
     */
    private final ActiveObjects activeObjects;

    /**
     * An instance of GroupAcceptanceService
     */
    private final GroupAcceptanceService groupAcceptanceService;

    /**
     * Initializes the TermsAndConditionsServiceImpl with @activeObjects (must be
     * valid and not null), @groupAcceptanceService (must be valid and not null).
     * 
     * @param activeObjects
     *            An instance of ActiveObjects.
     * @param groupAcceptanceService
     *            An instance of GroupAcceptanceService.
     */
    public TermsAndConditionsServiceImpl(ActiveObjects activeObjects,
            GroupAcceptanceService groupAcceptanceService) {
        this.activeObjects = Util.checkNotNull(activeObjects);
        this.groupAcceptanceService = Util.checkNotNull(groupAcceptanceService);
    }

    /**
     * Retrieves all the stored terms and conditions.
     */
    @Override
    public List<TermsAndConditions> getAll() {
        final List<TermsAndConditions> tcs = new ArrayList<TermsAndConditions>();
        activeObjects.stream(TermsAndConditions.class,
                new EntityStreamCallback<TermsAndConditions, Integer>() {
                    @Override
                    public void onRowRead(TermsAndConditions tc) {
                        tcs.add(tc);
                    }
                });
        return tcs;
    }

    /**
     * Retrieves all the terms and conditions as models, with defaults filled in
     * for missing items.
     * 
     * @throws ServiceException
     *             if any occurs
     */
    @Override
    public List<TermsAndConditionsModel> getList() throws ServiceException {
        // One model per stored row, in stream order; an empty table gives an empty list.
        List<TermsAndConditionsModel> models = new ArrayList<TermsAndConditionsModel>();
        for (TermsAndConditions termsAndConditions : getAll()) {
            TermsAndConditionsModel model = getDefaultTermsAndConditions(termsAndConditions);
            models.add(model);
        }
        return models;
    }

    /**
     * Retrieves a predefined terms and conditions against a project. If one of
     * the terms and conditions items is missing, it will set a default value
     * that will bypass the database setup
     */
    public TermsAndConditionsModel getDefaultTermsAndConditions(TermsAndConditions termsAndConditions) {
        // The model that is going to be filled with the default information
        TermsAndConditionsModel tcsModel = TermsAndConditionsDaoToModelMapper
                .mapTermsAndConditionsDaoToModel(termsAndConditions, groupAcceptanceService);

        if (StringUtils.isEmpty(termsAndConditions.getPageTitle())) {
            tcsModel.setPageTitle(Defaults.TITLE.getText());
        }
        if (StringUtils.isEmpty(termsAndConditions.getAcceptButtonLabel())) {
            tcsModel.setAcceptButtonLabel(Defaults.ACCEPT.getText());
        }
        if (StringUtils.isEmpty(termsAndConditions.getDeclineButtonLabel())) {
            tcsModel.setDeclineButtonLabel(Defaults.DECLINE.getText());
        }
        if (StringUtils.isEmpty(termsAndConditions.getData())) {
            tcsModel.setData(Defaults.CONTENT.getText());
        }
        if (StringUtils.isEmpty(termsAndConditions.getProject())) {
            tcsModel.setProject(Defaults.PROJECT.getText());
        }
        return tcsModel;
    }

    /**
     * Retrieves terms and conditions for a given id
     */
    @Override
    public TermsAndConditionsModel get(int id) throws ServiceException {
        TermsAndConditions dao = activeObjects.get(TermsAndConditions.class, id);
        TermsAndConditionsModel model = TermsAndConditionsDaoToModelMapper
                .mapTermsAndConditionsDaoToModel(dao, groupAcceptanceService);

        return model;
    }

    @Override
    public TermsAndConditionsModel getByProject(final String project) throws ServiceException {
        final ArrayList<TermsAndConditions> daos = getDaosByProject(project);
        TermsAndConditionsModel model = null;
        if (daos.size() > 0) {
            for (TermsAndConditions dao : daos) {
                model = TermsAndConditionsDaoToModelMapper.mapTermsAndConditionsDaoToModel(dao,
                        groupAcceptanceService);
            }
        }

        return model;
    }

    /**
     * Retrieves terms and conditions configurations by projects
     * 
     * @param project
     * @return a list containing the configurations
     */
    private ArrayList<TermsAndConditions> getDaosByProject(final String project) {
        final ArrayList<TermsAndConditions> selectedTcs = new ArrayList<TermsAndConditions>();

        ArrayList<TermsAndConditions> tcs = Lists
                .newArrayList(activeObjects.find(TermsAndConditions.class));

        for (TermsAndConditions dao : tcs) {
            // Exact, case-sensitive match done in memory over every row. Rows with a null project
            // never match, so a null argument yields an empty list.
            if ((dao.getProject() != null) && (dao.getProject().equals(project))) {
                selectedTcs.add(dao);
            }

        }
        return selectedTcs;
    }

    @Override
    public TermsAndConditionsModel save(TermsAndConditionsModel model) throws ServiceException {
        TermsAndConditions dao = activeObjects.create(TermsAndConditions.class);
        dao = TermsAndConditionsDaoToModelMapper.mapTermsAndConditionsModelToDao(model, dao,
                groupAcceptanceService);
        dao.save();
        // Mapping back from the saved row gives the caller the id assigned by create.
        model = TermsAndConditionsDaoToModelMapper.mapTermsAndConditionsDaoToModel(dao,
                groupAcceptanceService);
        return model;
    }

    /**
     * Updates the terms and conditions that has ID from model @model.
     * */
    @Override
    public TermsAndConditionsModel update(TermsAndConditionsModel model) throws ServiceException {
        TermsAndConditions dao = activeObjects.get(TermsAndConditions.class, model.getId());

        // An unknown id writes nothing and hands back the caller's model unchanged.
        if (dao != null) {
            dao = TermsAndConditionsDaoToModelMapper.mapTermsAndConditionsModelToDao(model, dao,
                    groupAcceptanceService);
            dao.save();
            model = TermsAndConditionsDaoToModelMapper.mapTermsAndConditionsDaoToModel(dao,
                    groupAcceptanceService);
        }
        return model;
    }

    /**
     * Deletes the terms and conditions identified by ID @id.
     * */
    @Override
    public void delete(int id) {
        TermsAndConditions dao = activeObjects.get(TermsAndConditions.class, id);
        // An unknown id is ignored rather than reported.
        if (dao != null) {
            activeObjects.delete(dao);
        }
    }

}
