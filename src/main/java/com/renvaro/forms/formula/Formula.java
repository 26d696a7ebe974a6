/*
 * Holds one formula definition for a property: its calculations, conditions and summary rules, its
 * value type, its id and an enabled flag. parse reads a Formula XML element, recursing through the
 * section elements and handing each entry to its own parser. createRuntimeFormula attaches a
 * runtime instance, which cleanup later releases.
 */
package com.renvaro.forms.formula;

import com.renvaro.common.StringUtils;
import com.renvaro.forms.structure.DataContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Formula implements Cloneable {


    private List<Formula2> calculations;

    
	private List<Comparison> conditions;

	private List<SummaryRule> summaries;

	private ValueType valueType;
	private String propertyName;

	private UUID id;

	private boolean enabled;

	private FormulaHost host;
	private RuntimeFormula runtimeFormula;

    /**
     * Delegates to copy rather than to Object.clone, so the rules of copy apply.
     */
    @Override
    public Object clone()
    {
    	return copy();
    }

    
	public Formula(FormulaHost host, String propertyName, UUID id) {
		calculations = new ArrayList<Formula2>();
		conditions = new ArrayList<Comparison>();
		summaries = new ArrayList<SummaryRule>();

		this.propertyName = propertyName;
		this.host = host;
		this.id = id;

	}
	
	/**
	 * New lists are filled with the same element references, so adding to the lists of a copy
	 * leaves the source alone while the entries themselves are shared. The runtime formula is not
	 * carried over.
	 */
	public Formula copy() {
		Formula result = new Formula(host, propertyName, id);
	
		result.valueType = valueType;

		result.calculations.addAll(calculations);
		result.conditions.addAll(conditions);
		result.summaries.addAll(summaries);

		result.setEnabled(isEnabled());

		return result;
	}

	protected List<Formula2> getCalculations() {
		return calculations;
	}

	/**
	 * Returns the first calculation with exactly that name, or null when none matches.
	 */
	protected Formula2 findCalculation(String name) {
		Formula2 result = null;
		for (Formula2 calculation : calculations) {
			if (calculation.getName().equals(name)) {
				result = calculation;
				break;
			}
		}
		return result;
	}

	protected List<Comparison> getConditions() {
		return conditions;
	}

	protected List<SummaryRule> getSummaries() {
		return summaries;
	}

	protected ValueType getValueType() {
		return valueType;
	}

	// Identifiers

	/**
	 * The id.
	 * 
	 * @return Returns the id property
	 */
	public UUID getId() {
		return id;
	}

	/**
	 * The propertyName.
	 * 
	 * @return Returns the propertyName property
	 */
	public String getPropertyName() {
		return propertyName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	/**
	 * Keeps the created runtime formula so that cleanup can release it, and a second call replaces
	 * the stored one. The host argument is passed on, not the host given at construction.
	 */
	public RuntimeFormula createRuntimeFormula(String formulaClassName,
			FormulaHost host, DataContainer container) {
		runtimeFormula = new RuntimeFormula(this, host, container);
		return runtimeFormula;
	}

	/**
	 * The null check makes repeated calls harmless, and the reference is dropped afterwards.
	 */
	public void cleanup() {
		if (runtimeFormula != null) {
			runtimeFormula.cleanup2();
		}

		runtimeFormula = null;
	}

	/**
	 * Writes the id, the property name and the enabled flag as attributes of a new, childless
	 * Formula element, which the caller must append.
	 */
	public Element toXml(Document doc) {
		Element result = doc.createElement("Formula");
		result.setAttribute("id", getId().toString());
		result.setAttribute("propertyName", getPropertyName());
		result.setAttribute("enabled", Boolean.toString(isEnabled()));

		return result;
	}

	public static Formula parse(FormulaHost host, Element element) {
		String propertyName = element.getAttribute("propertyName");
		String sId = element.getAttribute("id");
		String sEnabled = element.getAttribute("enabled");
		String sType = element.getAttribute("type");

		UUID defaultId = UUID.fromString("00000000-0000-0000-0000-000000000000");

		String tempId = sId;

		// The id must be exactly 32 characters without dashes and is split 8-4-4-4-12 into UUID
		// form, so "0123456789abcdef0123456789abcdef" becomes
		// "01234567-89ab-cdef-0123-456789abcdef". A wrong length throws before UUID.fromString is
		// reached.
		if (StringUtils.isNullOrEmpty(tempId) || tempId.length() != 32) {
			throw new IllegalArgumentException("Invalid Formula Element: missing name");
		} else {
			defaultId = UUID.fromString(tempId.substring(0, 8) + "-"
					+ tempId.substring(8, 12) + "-"
					+ tempId.substring(12, 16) + "-"
					+ tempId.substring(16, 20) + "-"
					+ tempId.substring(20, 32));
		}

		if (StringUtils.isNullOrEmpty(propertyName)) {
			throw new IllegalArgumentException(
					"Invalid Formula Element: missing propertyName");
		}

		Formula result = null;

		// Formulas are only created if they are enabled
		if (!(StringUtils.isNullOrEmpty(sEnabled))
				&& Boolean.parseBoolean(sEnabled)) {
			// Otherwise the method returns null, so callers must expect null for a disabled or
			// unmarked formula.
			result = new Formula(host, propertyName, defaultId);

			result.valueType = ValueType.valueOf(sType);

			loadChildren(result, element);

			// Checked after the children load: an enabled formula needs at least one Summary, or
			// IllegalStateException is thrown.
			if (result.getSummaries().size() == 0) {
				throw new IllegalStateException("No summaries found");
			}
		}

		return result;
	}

	private enum FormulaSection {
		CALCULATIONS, CONDITIONS, SUMMARIES
	}

	/**
	 * Because it is static, the section persists after a recursive call returns and between
	 * separate parse calls, and every Formula parse shares it.
	 */
	private static FormulaSection currentSection = null;

	private static void loadChildren(Formula formula, Element parentNode) {
		NodeList childNodes = parentNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (childNodes.item(i) instanceof Element) {
				Element element = (Element) childNodes.item(i);

				boolean process = true;

				// Section elements set the current section, and entries are accepted only under
				// their matching section, so a Condition inside Calculations, or any unknown
				// element, throws IllegalArgumentException.
				if (element.getNodeName().equals("Calculations")) {
					currentSection = FormulaSection.CALCULATIONS;
					process = false;
				} else if (element.getNodeName().equals("Conditions")) {
					currentSection = FormulaSection.CONDITIONS;
					process = false;
				} else if (element.getNodeName().equals("Summaries")) {
					currentSection = FormulaSection.SUMMARIES;
					process = false;
				} else if (currentSection == FormulaSection.CALCULATIONS
						&& element.getNodeName().equals("Calculation")) {
					formula.calculations.add(Formula2.parse(element));

				} else if (currentSection == FormulaSection.CONDITIONS
						&& element.getNodeName().equals("Condition")) {
					formula.conditions.add(Comparison.parse(element));
				} else if (currentSection == FormulaSection.SUMMARIES
						&& element.getNodeName().equals("Summary")) {
					formula.summaries.add(SummaryRule.parseSummaryRule(element));
				} else {
					throw new IllegalArgumentException("Unexpected XML element within formula  of type "	+ element.getNodeName());
				}

				// Section elements hold the actual entries, so descend into them
				if (!process) {
					loadChildren(formula, element);
				}
			}
		}
	}
}
