/*
 * Sorts a list of name/value pairs in place by key, ascending or descending as the data list's
 * sort order says. With None the list is left untouched.
 */
package com.renvaro.forms.formitems.helpers;

import com.renvaro.business.forms.NameValuePair;
import com.renvaro.forms.formitems.DataListFormItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataListSorter 
{
	public static void sort(List<NameValuePair> values, DataListFormItem.SortOrder sortOrder)
	{
		// With None the list keeps its existing order and no comparator is built.
		if (sortOrder != DataListFormItem.SortOrder.None)
			Collections.sort(values, new SortComparator(sortOrder));
	}
	
	/**
	 * This is a raw Comparator: compare casts both arguments to NameValuePair, so a list holding
	 * other types would fail with ClassCastException.
	 */
	public static class SortComparator implements Comparator
	{
		private DataListFormItem.SortOrder sortOrder;
		
		public SortComparator(DataListFormItem.SortOrder sortOrder)
		{
			this.sortOrder = sortOrder;
		}
		
		@Override
		public int compare(Object object1, Object object2) 
		{
			return compareItems((NameValuePair)object1, (NameValuePair)object2);
		}
		
		public int compareItems(NameValuePair parent , NameValuePair item)
		{
			int returnValue = 0;
			
			// Every order other than Ascending swaps the operands, which reverses the result so
			// larger keys come first.
			if (sortOrder == DataListFormItem.SortOrder.Ascending)
				returnValue = parent.getKey().compareTo(item.getKey());
			else
				returnValue = item.getKey().compareTo(parent.getKey()); 
			
			return returnValue;
		}
	}
}
