package com.renvaro.forms;

import com.renvaro.business.forms.NameValuePair;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.lang.reflect.Constructor;

/**
 * A form item type: a key, a display name, a selectable flag, and as its value the fully qualified
 * class name that createItem instantiates by reflection.
 */
public class FormItemType extends NameValuePair {

    private String displayName;
    private boolean isSelectable;

    public FormItemType(String key, String displayName, boolean isSelectable, String namespace) {
    	
    	super(key, namespace);
        this.displayName = displayName;
        this.isSelectable = isSelectable;
    }

   /**
    * Looks up the class by name and calls its constructor declared with (String, ItemLookup); on
    * any failure it logs an error that names the class, then rethrows the failure wrapped in
    * RuntimeException.
    */
   public FormItem createItem(String name, ItemLookup lookup) {
	   try {
		   Class<?> cls = Class.forName(getValue());
		   Constructor<?> constructor = cls.getDeclaredConstructor(String.class, ItemLookup.class);
		   Object result = constructor.newInstance(name, lookup);
		   return (FormItem)result;
	   }
	   catch(Exception ex) {
		   AppLog.log(LogLevel.Error, "Failed to create item of type " + getValue());
		   throw new RuntimeException(ex);
	   }
   }
   
}
