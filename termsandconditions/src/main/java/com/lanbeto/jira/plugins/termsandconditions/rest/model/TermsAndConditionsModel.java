/*
 * Carries one terms and conditions config: page title, button labels, body text and the groups
 * bound to it. The REST resources read and write it as JSON, and it is also the
 * terms-and-conditions XML element. Jackson builds it through the no-argument constructor and then
 * calls setters only for properties present in the request, so any field left out keeps its
 * constructor value.
 */
package com.lanbeto.jira.plugins.termsandconditions.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lanbeto.jira.plugins.termsandconditions.enums.Defaults;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Model POJO class for a terms and conditions config.
 */
@XmlRootElement(name = "terms-and-conditions")
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlAccessorType(XmlAccessType.FIELD)
public class TermsAndConditionsModel implements RestEntityModel {

    @XmlAttribute
    private int id;

    @XmlAttribute
    private String project;

    @XmlAttribute
    private String pageTitle;

    @XmlAttribute
    private String acceptButtonLabel;

    @XmlAttribute
    private String declineButtonLabel;

    /**
     * Stored as given; the line-break and script handling the tests observe is not done in this
     * class.
     */
    @XmlAttribute
    private String data;

    /**
     * Null on a new model; TermsAndConditionsDaoToModelMapper replaces it with the row's groups,
     * as the config controller test checks.
     */
    @XmlAttribute
    private List<GroupAcceptanceModel> groups;

    /**
     * A new config belongs to the global project.
     */
    public TermsAndConditionsModel() {
	// A request body without a project keeps this value, while an explicit JSON null overwrites it
	// through setProject.
	project = Defaults.PROJECT.getText();
    }

    @Override
    @JsonProperty("id")
    public int getId() {
	return id;
    }

    @Override
    public void setId(int id) {
	this.id = id;
    }

    @JsonProperty("project")
    public String getProject() {
	return project;
    }

    public void setProject(String project) {
	this.project = project;
    }

    @JsonProperty("pageTitle")
    public String getPageTitle() {
	return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
	this.pageTitle = pageTitle;
    }

    @JsonProperty("acceptButtonLabel")
    public String getAcceptButtonLabel() {
	return acceptButtonLabel;
    }

    public void setAcceptButtonLabel(String acceptButtonLabel) {
	this.acceptButtonLabel = acceptButtonLabel;
    }

    @JsonProperty("declineButtonLabel")
    public String getDeclineButtonLabel() {
	return declineButtonLabel;
    }

    public void setDeclineButtonLabel(String declineButtonLabel) {
	this.declineButtonLabel = declineButtonLabel;
    }

    @JsonProperty("data")
    public String getData() {
	return data;
    }

    public void setData(String data) {
	this.data = data;
    }

    @JsonProperty("groups")
    public List<GroupAcceptanceModel> getGroups() {
	return groups;
    }

    public void setGroups(List<GroupAcceptanceModel> groups) {
	this.groups = groups;
    }
}
