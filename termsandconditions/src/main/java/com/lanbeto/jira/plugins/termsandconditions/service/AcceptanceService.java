/*
 * Declares the transactional operations shared by acceptance services, typed by a REST model T and
 * an Active Objects entity H. get, getList and getModelById return models, while getAll and
 * getById return entities. save and update take a model and return the stored entity.
 */
package com.lanbeto.jira.plugins.termsandconditions.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.AcceptanceModel;

import java.util.List;

import net.java.ao.Entity;

/**
 * Handles Users acceptance status methods
 */
@Transactional
public interface AcceptanceService<T extends AcceptanceModel, H extends Entity> {

    /**
     * The argument is a name to look up; the group implementation treats it as a group name.
     */
    public boolean isAccepted(String user) throws ServiceException;
    public List<H> getAll();
    public List<T> get(int limit, int offset);
    public T getModelById(int id) throws ServiceException;
    public H getById(int id) throws ServiceException;
    public List<T> getList() throws ServiceException;
    public void reset(int id) throws ServiceException;
    public void resetAll() throws ServiceException;
    public H save(T model) throws ServiceException;
    public H update(T model) throws ServiceException;
    public void delete(int id) throws ServiceException;

}
