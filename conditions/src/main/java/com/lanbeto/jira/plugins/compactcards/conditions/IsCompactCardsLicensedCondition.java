/*
 * Web resource condition that holds only while the evaluator reports a valid license; the
 * URL-reading hook and shouldDisplay both delegate to the same LICENSED check.
 */
package com.lanbeto.jira.plugins.compactcards.conditions;

import com.atlassian.webresource.spi.condition.AbstractBooleanUrlReadingCondition;

import java.util.Map;

public class IsCompactCardsLicensedCondition extends AbstractBooleanUrlReadingCondition
{
    private ConditionEvaluator conditionEvaluator;

    public IsCompactCardsLicensedCondition(ConditionEvaluator conditionEvaluator)
    {
        this.conditionEvaluator = conditionEvaluator;
    }

    /**
     * No configuration parameters are read; the evaluator alone decides the outcome.
     */
    @Override
    public void init(Map<String, String> map)
    {
    }

    /**
     * Ignores the query map and re-checks the license directly.
     */
    public boolean shouldDisplay(Map<String, Object> query)
    {
        return this.conditionEvaluator.evaluate(ConditionType.LICENSED);
    }

    @Override
    protected boolean isConditionTrue()
    {
        return conditionEvaluator.evaluate(ConditionType.LICENSED);
    }

    @Override
    protected String queryKey()
    {
        return "compactcards";
    }
}
