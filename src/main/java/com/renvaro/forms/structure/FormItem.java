/*
 * Abstract base for a named, typed form value with validity, invalid-text and description
 * properties. Each of these raises a property-changed event when it changes, and each can carry a
 * formula keyed by property name. Items are written to XML as a FormItem element with a Properties
 * child whose Property entries hold a Value and an optional Formula, and loadFromXml reads the
 * same shape back. clone builds a new instance through the subclass's (String, ItemLookup)
 * constructor and copies these properties and the formulas; DataContainer relies on it. validate
 * creates the subclass's validator and a FormItemValidator on first use and asks the second only
 * when the first has no message.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.exceptions.FormItemTypeMismatchException;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.common.ChangeDispatcher;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.PropertyChangedNotifier;
import com.renvaro.common.StringUtils;
import com.renvaro.forms.display.NameValidator;
import com.renvaro.forms.formitems.validators.FormItemValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.formula.Formula;
import com.renvaro.forms.formula.FormulaHost;
import com.renvaro.forms.formula.FormulaSet;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class FormItem implements PropertyChangedNotifier, FormulaHost {
  public static final String InvalidTextPropertyName = "InvalidText";

  public static final String IsValidPropertyName = "IsValid";

  public static final String DescriptionPropertyName = "Description";

  public static final String NameSeparator = ".";

  public static final String XmlElementName = "FormItem";

  /**
   * Both validators are created on the first call to validate and kept for later calls.
   */
  private Validator primaryValidator;

  private Validator fallbackValidator;

  private String name;

  private boolean readOnly;

  private ItemLookup container;

  /**
   * Set by DataContainer on the copies it makes; stays null until setDataContainer is called.
   */
  private DataContainer dataContainer;

  /**
   * New items start valid, with empty invalid text and an empty description.
   */
  private boolean valid = true;

  private String invalidText = "";

  private String description = "";

  /**
   * Formulas keyed by the name of the property they drive, e.g. "description".
   */
  private FormulaSet formulas = new FormulaSet();

  private ChangeDispatcher propertyChangedListeners = new ChangeDispatcher();

  /**
   * A null container throws IllegalArgumentException; the name is not checked.
   */
  protected FormItem(String name, ItemLookup container) throws IllegalArgumentException {
    super();
    if (container == null) {
      throw new IllegalArgumentException("A form Item must have a container");
    }

    this.container = container;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public static void validateName(String value) {
    NameValidator.validate(value, 2, 50);
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean value) {
    readOnly = value;
  }

  public ItemLookup getContainer() {
    return this.container;
  }

  /**
   * With container "Survey" and item "Age" this gives "Survey.Age"; with a null or empty container
   * name it is just "Age".
   */
  public String getQualifiedName() {
    return StringUtils.isNullOrEmpty(this.container.getName()) ? name : container.getName() + "."
        + name;
  }

  public boolean isValid() {
    return valid;
  }

  /**
   * Fires IsValid only when the flag actually changes.
   */
  public void setValid(boolean value) {
    if (value != this.valid) {
      this.valid = value;

      firePropertyChanged(IsValidPropertyName);
    }
  }

  public String getInvalidText() {
    return invalidText;
  }

  public void setInvalidText(String value) {
    if (value != this.invalidText) {
      this.invalidText = value;
      firePropertyChanged(InvalidTextPropertyName);
    }
  }

  public abstract String getTypeName();

  public abstract String getDisplayTypeName();

  /**
   * Name of the data type under which the value is saved; it may differ from
   * the type name.
   */
  public abstract String getUnderlyingTypeName();

  protected abstract String getValueString();

  public boolean isFormulaDefined(String name) {
    return this.formulas.containsFormula(name);
  }

  public Formula getFormula(String name) {
    return formulas.getFormula(name);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String value) {
    if (value != this.description) {
      this.description = value;

      firePropertyChanged(DescriptionPropertyName);
    }
  }

  /**
   * Does nothing by default; DataContainer calls it on fresh copies when asked to initialise
   * values.
   */
  public void initialiseValue() {
  }

  /**
   * Each stored formula gets a runtime form bound to this item and the given data container.
   */
  public void createFormulas(String formulaClassName, DataContainer formDataContainer) {
    if (formulas.size() > 0) {
      Iterator<Formula> it = formulas.getFormulas().iterator();
      while (it.hasNext()) {
        Formula formula = it.next();
        formula.createRuntimeFormula(formulaClassName, this, formDataContainer);
      }
    }
  }

  public void clearFormulas() {
    if (formulas.size() > 0) {
      Iterator<Formula> it = formulas.getFormulas().iterator();
      while (it.hasNext()) {
        Formula formula = it.next();
        formula.cleanup();
      }
    }
  }

  /**
   * Needs every concrete subclass to declare a (String, ItemLookup) constructor; reflection
   * failures come out wrapped in RuntimeException. Only the base properties and formulas are
   * copied here, and the data container is left for the caller to set.
   */
  @Override
  public FormItem clone() {
    FormItem instance;
    try {
      Class<? extends FormItem> c = this.getClass();
      Constructor<? extends FormItem> cons = c.getDeclaredConstructor(String.class,
          ItemLookup.class);

      // The copy shares the same container reference as the source.
      instance = cons.newInstance(new Object[] { this.name, this.container });

      // copy bits of FormItem not covered by the constructor
      instance.setReadOnly(this.isReadOnly());
      // The new instance has no listeners yet, so these setters raise no events.
      instance.setValid(this.isValid());
      instance.setInvalidText(this.getInvalidText());
      instance.setDescription(this.getDescription());

      // now the formulas
      Iterator<Formula> it = formulas.getFormulas().iterator();
      // Formulas are copied one by one, so the clone does not share Formula objects with the
      // source.
      while (it.hasNext()) {
        Formula f = it.next();
        Formula copy = f.copy();
        instance.formulas.putFormula(f.getPropertyName(), copy);
      }

      return instance;
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  protected abstract Validator createValidator();

  public DataContainer getDataContainer() {
    return this.dataContainer;
  }

  public void setDataContainer(DataContainer value) {
    this.dataContainer = value;
  }

  public TextValue validate() {
    if (this.primaryValidator == null) {
      this.primaryValidator = createValidator();
      this.fallbackValidator = new FormItemValidator(this);
    }

    // A null message from the primary validator means it found nothing to report, so the fallback
    // is asked; whatever the fallback returns, null included, is the result.
    TextValue message = this.primaryValidator.validate();
    if (message == null) {
      message = this.fallbackValidator.validate();
    }

    return message;
  }

  /**
   * Saves the name, the underlying type name and the subclass's value string as one XML data item.
   */
  public NamedDataItem saveValue() {
    XmlDataItem item = new XmlDataItem();
    item.setName(name);
    item.setType(getUnderlyingTypeName());
    item.setValue(getValueString());

    return item;
  }

  /**
   * Subclasses use this before reading a value: the value must be an XmlDataItem whose type equals
   * getUnderlyingTypeName, otherwise FormItemTypeMismatchException is thrown.
   */
  protected XmlDataItem checkValueType(NamedDataItem value) {
    XmlDataItem simpleValue = value instanceof XmlDataItem ? (XmlDataItem) value : null;

    if (simpleValue == null) {
      throw new FormItemTypeMismatchException(String.format(
          "Expected simple data type for FormItem %1$s", this.name));
    }

    if (!value.getType().equals(getUnderlyingTypeName())) {
      throw new FormItemTypeMismatchException(String.format(
          "Unexpected data type %1$s for FormItem %2$s. Expected type is %3$s", value
              .getType(), this.name, getUnderlyingTypeName()));
    }
    return simpleValue;
  }

  public abstract void setValue(NamedDataItem value);

  @Override
  public String toString() {
    return String.format("%1$s <%2$s>", this.name, this.getDisplayTypeName());
  }

  /**
   * Two items are equal when both the qualified name and the type name match; hashCode uses only
   * the qualified name, which equal items always share.
   */
  public boolean equals(FormItem other) {
    if (other == null) {
      return false;
    }

    return other.getQualifiedName().equals(this.getQualifiedName())
        && other.getTypeName().equals(this.getTypeName());
  }

  @Override
  public int hashCode() {
    return getQualifiedName().hashCode();
  }

  /**
   * The Properties element is built first, and the FormItem element is made in its owner document,
   * because DOM only lets a node be appended within the same document.
   */
  public Element saveToXml() {
    Element propertiesElement = createPropertiesElement();
    Document document = propertiesElement.getOwnerDocument();
    Element formItemElement = document.createElement(XmlElementName);
    formItemElement.setAttribute("type", this.getTypeName());
    formItemElement.setAttribute("name", this.name);
    formItemElement.setAttribute("underlyingType", this.getUnderlyingTypeName());
    formItemElement.setAttribute("readOnly", Boolean.toString(readOnly));

    formItemElement.appendChild(propertiesElement);

    return formItemElement;
  }

  /**
   * Each call creates a new document and writes isValid, invalidText and description, in that
   * order.
   */
  protected Element createPropertiesElement() {
    try {
      DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance()
          .newDocumentBuilder();

      Document document = documentBuilder.newDocument();

      Element propertiesElement = document.createElement("Properties");

      Element validElement = createPropertyElement(document, "isValid",
          Boolean.toString(isValid()));

      propertiesElement.appendChild(validElement);

      Element invalidTextElement = createPropertyElement(document, "invalidText",
          getInvalidText());

      propertiesElement.appendChild(invalidTextElement);

      Element descriptionElement = createPropertyElement(document, "description",
          getDescription());
      propertiesElement.appendChild(descriptionElement);

      return propertiesElement;
    } catch (ParserConfigurationException e) {
      throw new RuntimeException(e);
    }
  }

  protected Element createPropertyElement(Document document, String name, String text) {
    Element propertyElement = document.createElement("Property");
    propertyElement.setAttribute("name", name);

    Element valueElement = document.createElement("Value");
    valueElement.setTextContent(text);

    propertyElement.appendChild(valueElement);
    // A formula stored under the same property name is written inside the Property, which lets
    // loadProperties restore it.
    Formula formula = this.getFormula(name);
    if (formula != null) {
      propertyElement.appendChild(formula.toXml(document));
    }
    return propertyElement;
  }

  private void loadProperties(Element propertiesElement) {
    // Searches all descendants for Property elements and handles them in document order.
    NodeList list = propertiesElement.getElementsByTagName("Property");

    for (int n = 0; n < list.getLength(); n++) {
      Element propertyElement = (Element) list.item(n);

      if (propertyElement.getElementsByTagName("Value").item(0).getTextContent() != null) {
        applyProperty(propertyElement.getAttribute("name"),
            propertyElement.getElementsByTagName("Value").item(0).getTextContent());

        // Only the first Formula inside a property is parsed; it is stored under the property name
        // it reports.
        NodeList formulaNodeList = propertyElement.getElementsByTagName("Formula");
        if (formulaNodeList.getLength() > 0) {
          Formula formula = Formula.parse(this, (Element) formulaNodeList.item(0));
          if (formula != null) {
            formulas.putFormula(formula.getPropertyName(), formula);
          }
        }
      }
    }
  }

  public void loadFromXml(Element element) {
    String readOnly = element.getAttribute("readOnly");

    // Boolean.parseBoolean treats anything other than "true" (any case) as false, so an absent or
    // empty attribute leaves the item writable.
    if (readOnly != null) {
      setReadOnly(Boolean.parseBoolean(readOnly));
    }
    // The first Properties element at any depth is used; without one, no properties or formulas
    // are loaded.
    NodeList nodes = element.getElementsByTagName("Properties");
    Element propertiesElement = (Element) nodes.item(0);
    if (propertiesElement != null) {
      loadProperties(propertiesElement);
    }
  }

  /**
   * Names other than these three are ignored here.
   */
  protected void applyProperty(String name, String value) {
    if (name.equals("isValid")) {
      setValid(Boolean.parseBoolean(value));
    } else if (name.equals("invalidText")) {
      setInvalidText(value);
    } else if (name.equals("description")) {
      setDescription(value);
    }
  }

  /**
   * The event carries null old and new values, so listeners have to read the current state from
   * the item.
   */
  protected void firePropertyChanged(String propertyName) {
    if (propertyChangedListeners.hasListeners()) {
      propertyChangedListeners.fire(new PropertyChangeEvent(this, propertyName, null, null));
    }

  }

  @Override
  public void registerPropertyChangedListener(PropertyChangedListener value) {
    propertyChangedListeners.addListener(value);
  }

  @Override
  public void unregisterPropertyChangedListener(PropertyChangedListener value) {
    propertyChangedListeners.removeListener(value);
  }
}
