/*
 * Builds the main menu structure from the forms in FormRepository that can be accessed and are not
 * in the "Invisible" category. The result is a top-level list plus a map from category name to its
 * items, where FormDetails are forms, Strings are categories and nulls are spacers. An optional
 * MenuLayout.xml resource places forms, categories and spacers first, in file order. Each form it
 * does not place is grouped by its own category, sorted by name, and appended afterwards. One
 * shared instance is loaded on the first getInstance, and loadMenu reloads it.
 */
package com.renvaro.selfservice;

import com.renvaro.business.FormDetails;
import com.renvaro.business.FormRepository;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.logging.AppLog;
import com.renvaro.logging.ResourceFileManager;
import com.renvaro.services.logging.LogLevel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainMenuLoader {

	private static MainMenuLoader instance = null;
	
	private List topLevelItems;
	private Map<String, List> categories;
	
	public static synchronized MainMenuLoader getInstance() throws UnknownFormException, IOException {
		
		if (instance == null) {
			instance = new MainMenuLoader();
			instance.loadMenu();
		}
		
		return instance;
	}
	
	public void loadMenu() throws UnknownFormException, IOException {
		
		// Fresh lists replace the old ones, so references handed out earlier keep the previous
		// menu.
		topLevelItems = new ArrayList();
		categories = new HashMap<String, List>();
		
		List<FormDetails> forms = new ArrayList<FormDetails>();
		// Names are stored lowercased, so a form placed under any letter case is not repeated
		// among the ungrouped ones.
		Set<String> placedForms = new TreeSet<String>();
		
		for (FormDetails form : FormRepository.getInstance().getAllFormDetails()) {
			
			if (form.canAccess() && !form.getCategory().equalsIgnoreCase("Invisible")) {
				
				forms.add(form);
			}
		}
		
		if (ResourceFileManager.containsResource("MenuLayout.xml")) {
			
			InputStream stream = new FileInputStream(ResourceFileManager.resolveResource("MenuLayout.xml"));
			
			try {
				
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				
				Document modifiersDoc = builder.parse(stream);
				
				Node root = modifiersDoc.getFirstChild();
				
				parseMenuLayout(root.getChildNodes(), topLevelItems, forms, placedForms);
							
			} catch (Exception e) {
				
				// A failed layout parse is only logged. Items already placed stay, and every
				// unplaced form is still added below.
				AppLog.log(LogLevel.Error, "Error loading menu layout XML: " + e.getMessage());
				
			} finally {
				
				stream.close();
			}
		}

		Map<String, List> ungrouped = new HashMap<String, List>();
		
		for (FormDetails form : forms) {
			
			// An empty category string means the form goes straight on the top level, after any
			// layout items.
			if (!placedForms.contains(form.getName().toLowerCase())) {
				
				if (!ungrouped.containsKey(form.getCategory())) {
					
					ungrouped.put(form.getCategory(), new ArrayList());
				}
				
				ungrouped.get(form.getCategory()).add(form);
			}
		}
		
		List categoryNames = new ArrayList();
		
		// Add the remaining top level forms to the list and sort all categories. Start with a list
		// of names of all the ungrouped categories
		for (String category : ungrouped.keySet()) {
			
			List contents = ungrouped.get(category);
			sortItems(contents);
			
			if (category.equals("")) {
				// These items all go in the top list
				
				topLevelItems.addAll(contents);
				
			} else {
				// Initialise all the new categories into the category names list
				
				if (!categories.containsKey(category)) {
					
					// A category the layout already created keeps its layout contents with the
					// unplaced forms appended. Only new categories get a top-level entry, since
					// the layout added its own.
					categories.put(category, new ArrayList());
					categoryNames.add(category);
				}
				// Add the contents of this category to it
				categories.get(category).addAll(contents);
			}
		}
		
		// Now sort the category names and add them to the top level items
		sortItems(categoryNames);
		// Sorted category names go after all forms on the top level.
		topLevelItems.addAll(categoryNames);
		
		for (String category : categories.keySet()) {
				
				List contents = categories.get(category);
				// If a top level category is empty, don't show it on the main menu
				if (contents.size() == 0) {
					
					// For example, a layout category whose forms are all inaccessible is left
					// empty and dropped. remove(Object) takes out only the first matching entry.
					topLevelItems.remove(category);
				}
		}
	}
	
	/**
	 * Each Form element adds the first form matching its name in any case, and names with no match
	 * are skipped. Each Category element adds its name here and recurses into that category's
	 * list, so a repeated category name merges contents.
	 */
	private void parseMenuLayout(NodeList nodes, List items, List<FormDetails> forms, Set<String> usedForms) {
		
		for (int i = 0; i < nodes.getLength(); i ++) {
			
			Node node = nodes.item(i); 
			
			if (node instanceof Element) {
				
				Element element = (Element)node;
				
				if (element.getTagName().equals("Form")) {
					
					for (FormDetails form : forms) {
						
						if (form.getName().equalsIgnoreCase(element.getAttribute("name"))) {
							
							items.add(form);
							usedForms.add(form.getName().toLowerCase());
							break;
						}
					}
					
				} else if (element.getTagName().equals("Category")) {
					
					String name = element.getAttribute("name");
					
					items.add(name);
					
					if (!categories.containsKey(name)) {
						
						categories.put(name, new ArrayList());
					}
					
					parseMenuLayout(element.getChildNodes(), categories.get(name), forms, usedForms);
					
				} else if (element.getTagName().equals("Spacer")) {
					
					items.add(null);
				}
			}
		}
	}
	
	/**
	 * Forms are compared by name and category strings by themselves, ignoring case. Only
	 * spacer-free lists are passed in.
	 */
	private void sortItems(List items) {
		Collections.sort(items, new Comparator () {

			@Override
			public int compare(Object one, Object two) {
				
				one = one instanceof FormDetails ? ((FormDetails)one).getName() : (String)one;
				two = two instanceof FormDetails ? ((FormDetails)two).getName() : (String)two;
				
				return ((String)one).compareToIgnoreCase((String)two);
			}});
	}
	
	public List getTopLevelItems() {
		
		return topLevelItems;
	}
	
	/**
	 * Returns null for a name with no category.
	 */
	public List getCategory(String category) {
		
		return categories.get(category);
	}
}
