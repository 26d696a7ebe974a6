package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

/**
 * Element that can initiate a telephone call.
 */
public abstract class CallButtonFormElementBase extends ButtonFormElementBase
{
	/** Name of public Prompt property. */
	public static final String PromptPropertyName = "Prompt";

	/** Name of public TelephoneNumber property. */
	public static final String TelephoneNumberPropertyName = "TelephoneNumber";

	/**
	 * Both fields are filled through the ElementPropertySetter annotations, keyed by their XML
	 * attribute names.
	 */
	private boolean prompt;
	private String telephoneNumber;

	// region Constructor

	protected CallButtonFormElementBase(ItemLookup itemLookup)
	{
		super(itemLookup);
	}

	// endregion

	// region Properties

	/** Whether to prompt the user before making a call. */
	public boolean isPrompt()
	{
		return prompt;
	}

	@ElementPropertySetter(xmlName = "prompt")
	public void setPrompt(boolean prompt)
	{
		this.prompt = prompt;
	}

	/** The number to call. */
	public String getTelephoneNumber()
	{
		return telephoneNumber;
	}

	/**
	 * The number is stored as given. No property-changed notification is raised, so a bound
	 * control is not refreshed by this setter.
	 */
	@ElementPropertySetter(xmlName = "telephoneNumber")
	public void setTelephoneNumber(String telephoneNumber)
	{
		this.telephoneNumber = telephoneNumber;
	}

	// endregion
}
