/*
 * Wraps a list of user acceptance models so that one JSON or XML body can carry them under
 * userAcceptances. Unknown JSON properties are skipped when reading.
 */
package com.lanbeto.jira.plugins.termsandconditions.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AcceptanceModels {

    @XmlAttribute
    private List<UserAcceptanceModel> userAcceptances;

    @JsonProperty("userAcceptances")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public List<UserAcceptanceModel> getUserAcceptances() {
        return userAcceptances;
    }

    public void setUserAcceptances(List<UserAcceptanceModel> acceptances) {
        // Keeps the caller's list reference, so later edits to that list are seen through the
        // getter.
        userAcceptances = acceptances;
    }

}
