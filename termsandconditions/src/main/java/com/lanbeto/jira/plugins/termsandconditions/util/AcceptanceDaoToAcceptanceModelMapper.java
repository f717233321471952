/*
 * Converts between ActiveObjects acceptance records and their REST models, for both single-user
 * and group acceptances. The model-to-record methods write into a record the caller supplies and
 * return that same record, while the record-to-model methods build new models. A group model
 * embeds a user model when its record links to a user acceptance.
 */
package com.lanbeto.jira.plugins.termsandconditions.util;

import com.lanbeto.jira.plugins.termsandconditions.ao.Acceptance;
import com.lanbeto.jira.plugins.termsandconditions.ao.GroupAcceptance;
import com.lanbeto.jira.plugins.termsandconditions.enums.Defaults;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.GroupAcceptanceModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.UserAcceptanceModel;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class AcceptanceDaoToAcceptanceModelMapper
{
    public static UserAcceptanceModel mapStatusDaoToUserModel(Acceptance acceptance)
    {
        UserAcceptanceModel model = new UserAcceptanceModel();

        // IDs of zero or below are reported as -1, so an unsaved or unset record carries -1 in the
        // model.
        model.setId(acceptance.getID() > 0 ? acceptance.getID() : -1);
        model.setUsername(acceptance.getUsername());
        model.setAccepted(acceptance.getAccepted());
        model.setDateandTime(acceptance.getDateandTime());

        return model;
    }

    /**
     * Fills the given record from the model and returns it. No save is done here.
     */
    public static Acceptance mapUserAcceptanceModelToDao(UserAcceptanceModel model, Acceptance acceptance)
    {
        String datetime = model.getDateandTime();
        // The pattern gives text such as "Mon Jan 05 15:04:05 CET 2024" in the server's default
        // zone, with a 24-hour clock.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyy").withZone(ZoneId.systemDefault());
        Instant instant = null;

        try
        {
            // ISO-8601 instants such as "2024-01-05T14:04:05Z" are reformatted with the pattern
            // below. Any text that Instant.parse rejects is stored exactly as received.
            instant = Instant.parse(model.getDateandTime());
        }
        catch (Exception e)
        {
            // Do nothing leave as String
        }

        if (instant != null)
        {
            datetime = formatter.format(instant);
        }

        acceptance.setUsername(model.getUsername());
        acceptance.setAccepted(model.getAccepted());
        acceptance.setAccessed(model.getAccessed());
        acceptance.setDateandTime(datetime);

        // Fall back to the default project when none is given
        String project = StringUtils.isEmpty(model.getProject()) ? Defaults.PROJECT.getText() : model.getProject();
        acceptance.setProject(project);

        return acceptance;
    }

    /**
     * The nested user model is only set when the group record links to an acceptance, so it stays
     * unset otherwise.
     */
    public static GroupAcceptanceModel mapStatusDaoToGroupModel(GroupAcceptance acceptance)
    {
        GroupAcceptanceModel model = new GroupAcceptanceModel();

        model.setId(acceptance.getID());
        model.setName(acceptance.getName());
        model.setDateandTime(acceptance.getDateandTime());
        model.setAccepted(acceptance.isAccepted());
        model.setAccessed(acceptance.isAccessed());

        if (!Objects.isNull(acceptance.getAcceptance()))
        {
            model.setAcceptanceModel(mapStatusDaoToUserModel(acceptance.getAcceptance()));
        }

        return model;
    }

    /**
     * The model's date is ignored. The record is stamped with the current server time in
     * Date.toString form, so each mapping overwrites the previous timestamp.
     */
    public static GroupAcceptance mapGroupAcceptanceModelToDao(GroupAcceptanceModel model, GroupAcceptance acceptance) throws ServiceException
    {
        acceptance.setName(model.getName());
        acceptance.setAccepted(model.getAccepted());
        acceptance.setAccessed(model.getAccessed());
        acceptance.setDateandTime(Calendar.getInstance().getTime().toString());

        return acceptance;
    }

    /**
     * Names are collected in list order. Duplicates and null names are kept as they are.
     */
    public static List<String> mapGroupAcceptanceModelsToStringList(List<GroupAcceptanceModel> models)
    {
        List<String> groupNames = new ArrayList<>();
        for (GroupAcceptanceModel model : models)
        {
            groupNames.add(model.getName());
        }

        return groupNames;
    }


}
