/*
 * Carries one audit record between the services and REST, as JSON or as XML attributes. Every
 * value is text apart from the int id, and unknown JSON properties are ignored.
 */
package com.lanbeto.jira.plugins.termsandconditions.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Model POJO class for an audit entry: who did what to which group, and when.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlAccessorType(XmlAccessType.FIELD)
public class AuditModel implements RestEntityModel {

    @XmlAttribute
    private int id;

    /**
     * The user who acted: alice when she accepts, admin when he resets a group.
     */
    @XmlAttribute
    private String username;

    @XmlAttribute
    private String group;

    /**
     * The tests read "Accept" for an acceptance and "Reset" for an admin reset.
     */
    @XmlAttribute
    private String action;

    /**
     * Timestamp as text; no format is enforced here.
     */
    @XmlAttribute
    private String datetime;

    @Override
    @JsonProperty("id")
    public int getId() {
	return id;
    }

    @Override
    public void setId(int id) {
	this.id = id;
    }

    @JsonProperty("username")
    public String getUsername() {
	return username;
    }

    public void setUsername(String username) {
	this.username = username;
    }

    @JsonProperty("group")
    public String getGroup() {
	return group;
    }

    public void setGroup(String group) {
	this.group = group;
    }

    @JsonProperty("action")
    public String getAction() {
	return action;
    }

    public void setAction(String action) {
	this.action = action;
    }

    @JsonProperty("datetime")
    public String getDatetime() {
	return datetime;
    }

    public void setDatetime(String datetime) {
	this.datetime = datetime;
    }
}
