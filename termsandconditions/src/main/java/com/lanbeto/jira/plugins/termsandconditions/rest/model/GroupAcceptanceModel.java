package com.lanbeto.jira.plugins.termsandconditions.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lanbeto.jira.plugins.termsandconditions.enums.AcceptanceType;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Model POJO class for a group acceptance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupAcceptanceModel extends AcceptanceModel implements AcceptanceTypeModel {

    /**
     * Group name
     */
    @XmlAttribute
    private String name;
    /**
     * User acceptanceModel within the group
     */
    @XmlAttribute
    private UserAcceptanceModel acceptanceModel;

    /**
     * Provides name.
     * 
     * @return string value of name
     */
    @JsonProperty("name")
    public String getName() {
	return name;
    }

    /**
     * Sets name.
     * 
     * @param name
     *            name
     */
    public void setName(String name) {
	this.name = name;
    }

    /**
     * Returns {@code UserAcceptanceModel}
     * 
     * @return acceptanceModel
     */
    @JsonProperty("acceptance")
    public UserAcceptanceModel getAcceptanceModel() {
	// Serialised under the JSON key acceptance, not under the field name acceptanceModel.
	return acceptanceModel;
    }

    /**
     * Sets {@code UserAcceptanceModel}
     * 
     * @param acceptanceModel
     */
    public void setAcceptanceModel(UserAcceptanceModel acceptanceModel) {
	this.acceptanceModel = acceptanceModel;
    }

	/**
	 * The type is fixed by the class. It always returns the group type from AcceptanceType and has
	 * no field or setter behind it.
	 */
	@Override
	@JsonProperty(value = "type", required = false)
	public String getType() {
		return AcceptanceType.GROUP.getType();
	}
}
