/*
 * Holds one acceptance as REST data. JAXB reads the fields directly as XML attributes, while
 * Jackson uses the getters' @JsonProperty names and skips unknown JSON properties, so extra fields
 * in a request do not break parsing.
 */
package com.lanbeto.jira.plugins.termsandconditions.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Base model of a user or group acceptance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlAccessorType(XmlAccessType.FIELD)
public class AcceptanceModel implements RestEntityModel {

    /**
     * Primitive int, so a request without an id reads as 0.
     */
    @XmlAttribute
    private int id;

    @XmlAttribute
    private boolean accepted;

    /**
     * Set by the status request and cleared by a login event, as LoginEventListenerTest shows.
     */
    @XmlAttribute
    private boolean accessed;

    /**
     * Kept as plain text; nothing here parses or checks the date format.
     */
    @XmlAttribute
    private String dateandTime;

    @XmlAttribute
    private String project;

    @Override
    @JsonProperty("id")
    public int getId() {
	return id;
    }

    @Override
    public void setId(int id) {
	this.id = id;
    }

    @JsonProperty("accepted")
    public boolean getAccepted() {
	return accepted;
    }

    public void setAccepted(boolean accepted) {
	this.accepted = accepted;
    }

    @JsonProperty("accessed")
    public boolean getAccessed() {
	return accessed;
    }

    public void setAccessed(boolean accessed) {
	this.accessed = accessed;
    }

    @JsonProperty("dateandTime")
    public String getDateandTime() {
	return dateandTime;
    }

    public void setDateandTime(String dateandTime) {
	this.dateandTime = dateandTime;
    }

    @JsonProperty("project")
    public String getProject() {
	return project;
    }

    public void setProject(String project) {
	this.project = project;
    }
}
