/*
 * One summary rule of a formula: a boolean expression over comparison names, and the operand to
 * apply when it holds or when the rule is final. parseSummaryRule builds it from an XML element
 * with isStart and isFinal attributes and Expression and Value children.
 */
package com.renvaro.forms.formula;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SummaryRule
{
    private boolean finalFlag;
    private boolean startFlag;
    private String expression;
    private Operand value;

    public SummaryRule(boolean start, boolean finalFlag) {
        this.startFlag = start;
        this.finalFlag = finalFlag;
    }

    public boolean isFinal()
    {
        return finalFlag;
    }

    public String getExpression()
    {
        return expression;
    }

    public Operand getValue()
    {
        return value;
    }

    /**
     * Missing flag attributes parse as false, since DOM getAttribute returns empty text. A
     * repeated child overwrites the earlier one, and a Value type not spelled exactly like an
     * OperandType constant makes valueOf throw IllegalArgumentException.
     */
    protected static SummaryRule parseSummaryRule(Element element)
    {
        String startAttribute = element.getAttribute("isStart");
        String finalAttribute = element.getAttribute("isFinal");

        boolean start = Boolean.parseBoolean(startAttribute);
        boolean _final = Boolean.parseBoolean(finalAttribute);

        SummaryRule rule = new SummaryRule(start, _final);

        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            if (childNodes.item(i) instanceof Element)
            {
                Element node = (Element)childNodes.item(i);

                if (node.getNodeName().equals("Expression"))
                {
                    rule.expression = node.getTextContent();
                }
                else if (node.getNodeName().equals("Value"))
                {
                    Operand.OperandType type = Operand.OperandType.valueOf(node.getAttribute("type"));
                    String value2 = node.getTextContent();
                    rule.value = new Operand(type, value2);
                }
            }
        }

        return rule;
    }

}
