package com.lanbeto.jira.plugins.termsandconditions.rest.model;

/**
 * SimpleModel interface for models that are used to display data.
 */
public interface RestEntityModel {

    /**
     * Provides the model's ID.
     * 
     * @return int value of the model's ID
     */
    public int getId();

    /**
     * Sets ID.
     * 
     * @param id
     *            the ID
     */
    public void setId(int id);
}
