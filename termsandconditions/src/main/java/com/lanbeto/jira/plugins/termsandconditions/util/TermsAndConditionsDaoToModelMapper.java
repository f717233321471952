/*
 * Converts terms-and-conditions configuration records to REST models and back, with a separate
 * path that fills a record from plain values. On the way out, the stored content is cleaned
 * through a jsoup safelist and the linked group acceptances are fetched and sorted by ID. On the
 * way in, the model's group list is reconciled by name against the persisted group acceptances
 * through GroupAcceptanceService. The plain-value path HTML-escapes the content before storing it.
 * That escaped text later reaches sanitizeHtml as text with no tags, which is why it gets line
 * breaks.
 */
package com.lanbeto.jira.plugins.termsandconditions.util;

import com.lanbeto.jira.plugins.termsandconditions.ao.GroupAcceptance;
import com.lanbeto.jira.plugins.termsandconditions.ao.TermsAndConditions;
import com.lanbeto.jira.plugins.termsandconditions.enums.Defaults;
import com.lanbeto.jira.plugins.termsandconditions.exceptions.ServiceException;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.GroupAcceptanceModel;
import com.lanbeto.jira.plugins.termsandconditions.rest.model.TermsAndConditionsModel;
import com.lanbeto.jira.plugins.termsandconditions.service.GroupAcceptanceService;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TermsAndConditionsDaoToModelMapper
{
    private final static Logger LOG = LoggerFactory.getLogger(TermsAndConditionsDaoToModelMapper.class);

    public static TermsAndConditionsModel mapTermsAndConditionsDaoToModel(TermsAndConditions tcsDao, GroupAcceptanceService groupAcceptanceService)
    {
        TermsAndConditionsModel model = new TermsAndConditionsModel();
        model.setId(tcsDao.getID());
        model.setProject(tcsDao.getProject());
        model.setAcceptButtonLabel(tcsDao.getAcceptButtonLabel());
        model.setPageTitle(tcsDao.getPageTitle());
        model.setDeclineButtonLabel(tcsDao.getDeclineButtonLabel());
        model.setGroups(getGroups(tcsDao, groupAcceptanceService));
        // Null or empty data is not mapped, so the model keeps its own default for the content.
        if (tcsDao.getData() != null && tcsDao.getData().length() > 0)
        {
            model.setData(sanitizeHtml(tcsDao.getData()));
        }

        return model;
    }

    /**
     * The scalar fields are only set on the record. The group changes, by contrast, are persisted
     * right away through the group service inside setGroups.
     */
    public static TermsAndConditions mapTermsAndConditionsModelToDao(TermsAndConditionsModel model, TermsAndConditions dao, GroupAcceptanceService groupService) throws ServiceException
    {
        dao.setProject(model.getProject());
        dao.setData(model.getData());
        dao.setPageTitle(model.getPageTitle());
        dao.setAcceptButtonLabel(model.getAcceptButtonLabel());
        dao.setDeclineButtonLabel(model.getDeclineButtonLabel());
        setGroups(model, dao, groupService);

        return dao;
    }

    /**
     * Each helper sets a value and calls save(), so the record is saved four times, once per
     * field. Only the content is escaped. The labels and the title are stored as given.
     */
    public static TermsAndConditions mapValuesToTermsAndConditionsDao(TermsAndConditions dao, String content, String pageTitle, String acceptButtonLabel, String declineButtonLabel)
    {
        //each value is saved, falling back to its default when empty
        saveAcceptButtonLabel(acceptButtonLabel, dao);
        saveDeclineButtonLabel(declineButtonLabel, dao);
        savePageTitle(pageTitle, dao);
        saveTermsAndConditions(content, dao);
        return dao;
    }

    private static void saveAcceptButtonLabel(String label, TermsAndConditions tcs)
    {
        String acceptLabel = !(Strings.isNullOrEmpty(label)) ? label : Defaults.ACCEPT.getText(); //if not null we set the same label - else default
        tcs.setAcceptButtonLabel(acceptLabel);
        tcs.save();
    }

    private static void saveDeclineButtonLabel(String label, TermsAndConditions tcs)
    {
        String declineLabel = !(Strings.isNullOrEmpty(label)) ? label : Defaults.DECLINE.getText(); //if not null we set the same label - else default
        tcs.setDeclineButtonLabel(declineLabel);
        tcs.save();
    }

    private static void savePageTitle(String pageTitle, TermsAndConditions tcs)
    {
        String title = !(Strings.isNullOrEmpty(pageTitle)) ? pageTitle : Defaults.TITLE.getText(); //if not null we set the same title - else default
        tcs.setPageTitle(title);
        tcs.save();
    }

    private static void saveTermsAndConditions(String tcContent, TermsAndConditions termsAndConditions)
    {
        String content = !(Strings.isNullOrEmpty(tcContent)) ? tcContent : Defaults.CONTENT.getText(); //if not null we save tcContent escaped - else default
        // For example, "<b>Hi</b>" is stored as "&lt;b&gt;Hi&lt;/b&gt;". When read back, isHtml
        // finds no tag in it, so its newlines are turned into breaks.
        termsAndConditions.setData(StringEscapeUtils.escapeHtml4(content));
        termsAndConditions.save();
    }

    private static List<GroupAcceptanceModel> getGroups(TermsAndConditions tcsDao, GroupAcceptanceService groupAcceptanceService)
    {
        List<GroupAcceptanceModel> modelGroups = new ArrayList<GroupAcceptanceModel>();

        try
        {
            // The groups are looked up by this configuration's ID and copied into an array so that
            // they can be sorted in place.
            List<GroupAcceptance> groupsByTCsId = groupAcceptanceService.getByConfigId(tcsDao.getID());
            GroupAcceptance[] groups = new GroupAcceptance[groupsByTCsId.size()];
            groupsByTCsId.toArray(groups);
            if (groups != null)
            {
                // For an empty list, end is -1, so quickSort returns at once and nothing is
                // mapped.
                quickSort(groups, 0, groups.length - 1);
                for (GroupAcceptance group : groups)
                {
                    modelGroups.add(AcceptanceDaoToAcceptanceModelMapper.mapStatusDaoToGroupModel(group));
                }
            }
        }
        catch (ServiceException se)
        {
            LOG.error("No groups are associated to the current TCs config. We fail safe and return and empty list.");
        }

        return modelGroups;
    }

    /**
     * Reconciles groups by name. For example, if {A, B} are persisted and the model holds {B, C},
     * then A is deleted, B is kept unchanged, and C is created and linked to this configuration.
     */
    private static void setGroups(TermsAndConditionsModel model, TermsAndConditions dao, GroupAcceptanceService groupService) throws ServiceException
    {
        GroupAcceptance[] persistedAcceptances = dao.getGroupAcceptances();
        List<GroupAcceptanceModel> newGroups = model.getGroups() != null ? model.getGroups() : new ArrayList<>();
        List<GroupAcceptanceModel> groupsToRemove = new ArrayList<>();

        for (GroupAcceptance groupAcceptance : persistedAcceptances)
        {
            boolean found = false;
            for (GroupAcceptanceModel group : newGroups)
            {
                if (groupAcceptance.getName().equals(group.getName()))
                {
                    found = true;
                    // Here all groups matched
                    // We need to delete the ones we will skip from newGroups
                    groupsToRemove.add(group);
                }
            }
            // Matched model entries are removed so that the loop below does not create them a
            // second time.
            newGroups.removeAll(groupsToRemove);

            if (!found)
            {
                groupService.delete(groupAcceptance.getID());
            }
        }

        if (newGroups.size() > 0)
        {
            for (GroupAcceptanceModel group : newGroups)
            {
                // New groups always start as not accepted and not accessed, whatever the model
                // says.
                group.setAccepted(false);
                group.setAccessed(false);
                GroupAcceptance updatedGroupAcceptance = groupService.save(group);
                // Linking the group to this record before saving is what lets getGroups find it by
                // configuration ID.
                updatedGroupAcceptance.setTermsAndConditions(dao);
                updatedGroupAcceptance.save();
            }
        }

        // The model receives the groups of this configuration, sorted by ID.
        model.setGroups(getGroups(dao, groupService));
    }

    // Sanitizes the stored content before it is handed out
    private static String sanitizeHtml(String html)
    {
        String sanitizedHtml = html;
        // Plain text gets a "<br />" after each newline before cleaning, so its line structure
        // survives as HTML.
        if (!isHtml(html))
        {
            sanitizedHtml = TermsAndConditionsDaoToModelMapper.addLineBreaks(html);
        }

        // Build the jsoup safelist
        Safelist safelist = Safelist.relaxed().addTags("style").addAttributes("a", "target", "rel")
                .addAttributes(":all", "class", "style")
                .addProtocols("a", "href", "http", "https", "mailto")
                .addEnforcedAttribute("a", "rel", "noopener noreferrer nofollow")
                .addEnforcedAttribute("a", "target", "_blank");
        // Tags, attributes and protocols outside the safelist are removed.
        sanitizedHtml = Jsoup.clean(sanitizedHtml, safelist);

        return sanitizedHtml;
    }


    private static String addLineBreaks(String html)
    {
        // The first two replacements strip breaks that already follow newlines, so repeated calls
        // do not double them. For example, "a\n<br />b" becomes "a\nb" and then "a\n<br />b"
        // again.
        String parsedHtml = html.replaceAll("\n<br \\/><", "\n<");
        parsedHtml = parsedHtml.replaceAll("\n<br \\/>", "\n");
        parsedHtml = parsedHtml.replaceAll("\n", "\n<br />");
        // A break is dropped when a tag follows it directly. For example, "a\n<p>" ends up
        // unchanged rather than as "a\n<br /><p>".
        parsedHtml = parsedHtml.replaceAll("\n<br \\/><", "\n<");
        return parsedHtml;
    }

    private static boolean isHtml(String html)
    {
        // Any opening or closing tag, such as "<p>" or "</B>", marks the content as HTML.
        Pattern pattern = Pattern.compile("<\\/?[a-z][\\s\\S]*>", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        // find() stops at the first match anywhere in the text, so a single tag-like fragment
        // makes the whole content count as HTML.
        if (matcher.find())
        {
            return true;
        }
        return false;
    }

    // A simple quick sort to sort Group Acceptances by ID
    private static void quickSort(GroupAcceptance[] array, int begin, int end)
    {
        // A range of zero or one elements is already sorted, and this is also where the recursion
        // ends. The sort runs in place in ascending ID order.
        if (end <= begin) return;
        int pivot = partition(array, begin, end);
        quickSort(array, begin, pivot - 1);
        quickSort(array, pivot + 1, end);
    }

    /**
     * Uses the last element as the pivot and swaps every element with a smaller ID forward to the
     * counter position. The pivot then goes into the slot at counter, and that index is returned.
     * For example, IDs [5,2,8,3] become [2,3,8,5] and the method returns 1. Elements with an ID
     * equal to the pivot stay to its right.
     */
    private static int partition(GroupAcceptance[] array, int begin, int end)
    {
        int pivot = end;

        int counter = begin;
        for (int i = begin; i < end; i++)
        {
            if (array[i].getID() < array[pivot].getID())
            {
                GroupAcceptance temp = array[counter];
                array[counter] = array[i];
                array[i] = temp;
                counter++;
            }
        }
        GroupAcceptance temp = array[pivot];
        array[pivot] = array[counter];
        array[counter] = temp;

        return counter;
    }
}
