/*
 * Declares generic CRUD for a REST model T backed by an Active Objects entity H. getAll returns
 * entities, while getList, get, save and update work with models.
 */
package com.lanbeto.jira.plugins.termsandconditions.service;

import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.RestEntityModel;

import java.util.List;

import net.java.ao.Entity;

public interface RestEntity<T extends RestEntityModel, H extends Entity> {

    public List<H> getAll();
    public List<T> getList() throws ServiceException;
    public T get(int id) throws ServiceException;
    public T save(T model) throws ServiceException;
    public T update(T model) throws ServiceException;
    public void delete(int id);
}
