/*
 * Holds one user's acceptance as a REST model: a username, an optional filter and a Boolean JSD
 * flag. These are written to XML as attributes of a user-acceptance element and to JSON through
 * the annotated getters. Two instances are equal when their usernames match, whatever their other
 * fields hold, so equality-based list operations treat acceptances for the same user as one.
 * getType always returns the USER acceptance type.
 */
package com.lanbeto.jira.plugins.termsandconditions.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lanbeto.jira.plugins.termsandconditions.enums.AcceptanceType;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Model POJO class for {@code UserAcceptanceModel} entity.
 */
@XmlRootElement(name = "user-acceptance")
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlAccessorType(XmlAccessType.FIELD)
public class UserAcceptanceModel extends AcceptanceModel implements AcceptanceTypeModel {

    /**
     * Username
     */
    @XmlAttribute
    private String username;

    @XmlAttribute
    private FilterModel filter;
    
    /**
     * Boxed Boolean, so it is null when the input omits it. isJsd() then returns null, and
     * unboxing that to a primitive boolean would throw.
     */
    @XmlAttribute
    private Boolean isJsd;

    @XmlAttribute
    private String type;

    /**
     * Provides username.
     * 
     * @return string value of username
     */
    @JsonProperty("username")
    public String getUsername() {
	return username;
    }

    /**
     * Sets username
     * 
     * @param username
     *            username
     */
    public void setUsername(String username) {
	this.username = username;
    }
    
    @Override
    public boolean equals(Object o) {
	// Rejects null and other types. Two null usernames count as equal through Objects.equals.
	if (!(o instanceof UserAcceptanceModel)) {
	    return false;
	}
	UserAcceptanceModel that = (UserAcceptanceModel) o;
	return Objects.equals(getUsername(), that.getUsername());
    }

    /**
     * Provides isJsd.
     * 
     * @return isJsd flag
     */
    @JsonProperty("isJsd")
    public Boolean isJsd() {
        return isJsd;
    }

    /**
     * Sets isJsd
     * 
     * @param isJsd
     *            isJsd
     */
    public void setIsJsd(Boolean isJsd) {
        this.isJsd = isJsd;
    }

    /**
     * Provides filter.
     *
     * @return filter
     */
    @JsonProperty("filter")
    public FilterModel getFilter() {
        return filter;
    }

    /**
     * Sets filter
     *
     * @param filter
     *            FilterModel
     */
    public void setFilter(FilterModel filter) {
        this.filter = filter;
    }

    @Override
    @JsonProperty(value = "type",required = false)
    public String getType() {
        return AcceptanceType.USER.getType();
    }
}
