/*
 * Base for form elements that keeps an element id, the item container, the session's form
 * definition, a set of formulas and a change dispatcher. loadFromXml reads the Properties element.
 * Each Property's Value goes to the setter registered under that XML name in FormElementFactory's
 * reflection map, and each Formula child is parsed into the formula set under its property name.
 * createFormulas and clearFormulas create and clean up the runtime form of every stored formula.
 * onElementPropertyChanged fires a PropertyChangeEvent that carries only the property name.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.ChangeDispatcher;
import com.renvaro.common.Observable;
import com.renvaro.common.Preconditions;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.FormElementFactory;
import com.renvaro.forms.formelements.reflection.ReflectionUtils;
import com.renvaro.forms.formelements.reflection.SetterInfo;
import com.renvaro.forms.formula.Formula;
import com.renvaro.forms.formula.FormulaHost;
import com.renvaro.forms.formula.FormulaSet;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormDefinition;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.forms.structure.JobContainer;
import com.renvaro.forms.structure.NameValuePair;
import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;
import com.renvaro.services.logging.LogLevel;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class FormElementDataObject implements Observable, FormulaHost,
		FormElement {

	private String elementId;
	private FormulaSet formulae = new FormulaSet();
	private ChangeDispatcher propertyChangeSupport = new ChangeDispatcher();
	private ItemLookup container;

	private FormDefinition rootItem;

	protected FormElementDataObject(ItemLookup container) {

		// The container must be non-null and must also be a JobContainer, since its session
		// becomes the root item. Any other ItemLookup fails the cast.
		Preconditions.checkNotNull(container, "container");

		this.container = container;

		this.rootItem = ((JobContainer) container).getSession();
	}

	public ItemLookup getContainer() {
		return container;
	}

	protected FormDefinition getRootItem() {
		return rootItem;
	}

	public void loadFromXml(Element element) {
		// Only the first Properties element is read, and the XML must contain one.
		loadProperties((Element) element.getElementsByTagName("Properties")
				.item(0));
	}

	/**
	 * A class without a setter map throws IllegalStateException. An unknown XML name only logs a
	 * warning, so that property is skipped and loading continues.
	 */
	protected final void setXmlProperty(String xmlName, String value) {
		Map<String, SetterInfo> reflectionMap = FormElementFactory
				.getInstance().getReflectionMap(this);
		if (reflectionMap == null)
			throw new IllegalStateException("No setter map for "
					+ getClass()
					+ "; is the class annotated?");

		SetterInfo setterInfo = reflectionMap.get(xmlName);
		if (setterInfo != null)
			ReflectionUtils.setProperty(this, setterInfo, value);
		else
			AppLog.log(
					LogLevel.Warning,
					"No setter found for XML name " + xmlName + " on "
							+ getClass() + "; is the method annotated?");
	}

	// Applies each <Property> value through its annotated setter and collects any formulas
	private void loadProperties(Element root) {
		NodeList propertyNodes = root.getElementsByTagName("Property");
		for (int i = 0; i < propertyNodes.getLength(); i++) {
			Element propertyNode = (Element) propertyNodes.item(i);

			// Each Property must contain a Value element. An empty Value skips the setter call,
			// and only the text of the Value's first child node is used.
			if (propertyNode.getElementsByTagName("Value").item(0)
					.getChildNodes().getLength() > 0) {
				String propertyName = propertyNode.getAttribute("name");
				String textValue = propertyNode.getElementsByTagName("Value")
						.item(0).getFirstChild().getTextContent();
				setXmlProperty(propertyName, textValue);
			}

			// Only the first Formula of a property is parsed. A null parse result is dropped, and
			// formulas are stored under their own property name.
			NodeList xmlFormulaNodes = propertyNode
					.getElementsByTagName("Formula");
			if (xmlFormulaNodes.getLength() > 0) {
				Formula formula = Formula.parse(this,
						(Element) xmlFormulaNodes.item(0));
				if (formula != null) {
					this.formulae.putFormula(formula.getPropertyName(), formula);
				}
			}
		}
	}

	public Collection<Formula> getFormulae() {
		return formulae.getFormulas();
	}

	public boolean isFormulaDefined(String name) {
		return formulae.containsFormula(name);
	}

	public String getId() {
		return this.elementId;
	}

	@ElementPropertySetter(xmlName = "id")
	public void setId(String id) {
		this.elementId = id;
	}

	public void createFormulas(String formulaClassName,
			DataContainer dataContainer) {

		// Each stored formula builds its runtime form against the given data container, and
		// nothing happens when no formulas were loaded.
		if (formulae.size() > 0) {

			for (Formula formula : formulae.getFormulas())
				formula.createRuntimeFormula(formulaClassName, this, dataContainer);

		}
	}

	@Override
	public void clearFormulas() {

		if (formulae.size() > 0) {

			for (Formula formula : formulae.getFormulas())
				formula.cleanup();

		}
	}

	/**
	 * By default an element has no translatable properties, and each call returns a new empty
	 * list.
	 */
	public List<NameValuePair> getTranslatableProperties() {
		return new ArrayList<NameValuePair>();
	}
	
	/**
	 * The event is fired only when someone is listening, with null old and new values, so
	 * listeners learn just the property name.
	 */
	protected void onElementPropertyChanged(String name) {
		if (this.propertyChangeSupport.hasListeners())
			this.propertyChangeSupport.fire(new PropertyChangeEvent(this, name,
					null, null));
	}

	/**
	 * Hook for item property changes that does nothing by default; DateTimePickerElement overrides
	 * it.
	 */
	protected void onItemPropertyChanged(String name) {
	}

	/**
	 * Registration does nothing in this class, so calls here add nothing to the dispatcher that
	 * onElementPropertyChanged checks.
	 */
	public void registerPropertyChangedListener(PropertyChangedListener listener) {
	}

	public void unregisterPropertyChangedListener(
			PropertyChangedListener listener) {
	}

}
