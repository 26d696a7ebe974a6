/*
 * Holds two settings for tree picker elements, a picker title and whether the caption sits on its
 * own line, each filled from XML through its annotated setter. Each setter stores the value and
 * calls onElementPropertyChanged with the matching public property name only when the value
 * differs, so overrides of that hook react once per real change.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.ObjectHelper;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

public abstract class DataTreeValuePickerFormElementBase extends CaptionedFormElementBase
{
	/** Name of public CaptionOnSeparateLine property. */
	public static final String CaptionOnSeparateLinePropertyName = "CaptionOnSeparateLine";

	/** Picker title. */
	private String pickerTitle;
	private boolean captionOnSeparateLine;

	public DataTreeValuePickerFormElementBase(ItemLookup itemLookup)
	{
		super(itemLookup);
	}

	public String getPickerTitle()
	{
		return pickerTitle;
	}

	/**
	 * Name of public PickerTitle property.
	 */
	public static final String PickerTitlePropertyName = "PickerTitle";

	@ElementPropertySetter(xmlName = "pickerTitle")
	public void setPickerTitle(String title)
	{
		// The null-safe comparison means setting null when the title is already null fires
		// nothing.
		if (!ObjectHelper.nullSafeEquals(title, pickerTitle))
		{
			pickerTitle = title;
			onElementPropertyChanged(PickerTitlePropertyName);
		}
	}

	public boolean isCaptionOnSeparateLine()
	{
		return captionOnSeparateLine;
	}

	@ElementPropertySetter(xmlName = "captionOnSeparateLine")
	public void setCaptionOnSeparateLine(boolean captionOnSeparateLine)
	{
		if (captionOnSeparateLine != this.captionOnSeparateLine)
		{
			this.captionOnSeparateLine = captionOnSeparateLine;
			onElementPropertyChanged(CaptionOnSeparateLinePropertyName);
		}
	}
}
