/*
 * Active Objects entity for TCS_GROUP_STATUS, holding a group's accepted and accessed flags and a
 * date-time kept as text. Each row links to one TermsAndConditions configuration, as the many side
 * of that entity's getGroupAcceptances, and to one Acceptance row.
 */
package com.lanbeto.jira.plugins.termsandconditions.ao;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

/**
 * An entity for the JIRA active objects features to access the TCS Group Status.
 */
@Preload
@Table(value = "TCS_GROUP_STATUS")
@Indexes(value =
    { @Index(name = "tcs_group_name", methodNames = "getName"), @Index(name = "tcs_group_accepted", methodNames = "getAccepted"),
      @Index(name = "tcs_group_accessed", methodNames = "getAccessed") , @Index(name = "tcs_date_and_time", methodNames = "getDateandTime") })
public interface GroupAcceptance extends Entity
{
	@StringLength(255)
	public String getName();
	public void setName(String name);

	public String getDateandTime();
	public void setDateandTime(String datetime);

	// These flags are primitive booleans, so unlike Acceptance.getAccepted they can never be null.
	public boolean isAccepted();
	public void setAccepted(boolean accepted);

	public boolean isAccessed();
	public void setAccessed(boolean accessed);

	// Active Objects stores this reference as a foreign-key column on this table, and
	// TermsAndConditions.getGroupAcceptances finds its rows through that column.
	public TermsAndConditions getTermsAndConditions();
	public void setTermsAndConditions(TermsAndConditions termsAndConditions);

	public Acceptance getAcceptance();
	public void setAcceptance(Acceptance userStatus);
}
