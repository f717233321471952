package com.lanbeto.jira.plugins.termsandconditions.rest.model;

/**
 * A model that names its acceptance type.
 */
public interface AcceptanceTypeModel {

    /**
     * Provides the type, one of the AcceptanceType values.
     * 
     * @return type
     */
    public String getType();
}
