/*
 * Pairs a filter type with its list of values for JSON and XML. It is plain data with no id,
 * unlike the models that implement RestEntityModel.
 */
package com.lanbeto.jira.plugins.termsandconditions.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A filter that a user acceptance was matched by, such as jsd.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlAccessorType(XmlAccessType.FIELD)
public class FilterModel {

    @XmlAttribute
    private String type;

    /**
     * Null until set; the list is stored and returned as given, not copied.
     */
    @XmlAttribute
    private List<String> values;

    @JsonProperty("type")
    public String getType() {
	return type;
    }

    public void setType(String type) {
	this.type = type;
    }

    @JsonProperty("values")
    public List<String> getValues() {
	return values;
    }

    public void setValues(List<String> values) {
	this.values = values;
    }
}
