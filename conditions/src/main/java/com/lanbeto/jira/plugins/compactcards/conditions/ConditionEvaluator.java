/*
 * Contract for checking whether a given kind of condition currently holds.
 */
package com.lanbeto.jira.plugins.compactcards.conditions;

public interface ConditionEvaluator
{
    public boolean evaluate(ConditionType type);
}
