/*
 * Represents one named block of a form branch: the form elements loaded from XML, an optional
 * block-level formula, and the name of the block that follows it in the same branch. Loading reads
 * the name, builds each element through the element factory and binds item-holding elements to
 * form items found through the branch's container, then parses the first Formula child.
 * getNextBlock resolves the next name against the owning branch, and the end marker means there is
 * no further block. createFormulas and clearFormulas pass down to the block formula and to each
 * element that is itself a formula host.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.exceptions.InvalidBlockNameException;
import com.renvaro.business.forms.exceptions.InvalidFormDefinitionException;
import com.renvaro.common.GenericList;
import com.renvaro.common.ChangeDispatcher;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.PropertyChangedNotifier;
import com.renvaro.common.StringUtils;
import com.renvaro.common.ValueEvent;
import com.renvaro.forms.FormElementFactory;
import com.renvaro.forms.events.TextListener;
import com.renvaro.forms.events.TextListenerDispatcher;
import com.renvaro.forms.formelements.FormElement;
import com.renvaro.forms.formelements.FormItemHolder;
import com.renvaro.forms.formula.Formula;
import com.renvaro.forms.formula.FormulaHost;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Block
    implements PropertyChangedNotifier, FormulaHost {

  public static final String MainBlockName = "Main";

  /**
   * Default next-block name; getNextBlock answers null for it instead of looking up a block.
   */
  public static final String EndOfForm = "[End]";

  public static final String NextBlockNamePropertyName = "NextBlockName";

  private String name;

  /**
   * Mutable backing list that loadFormElement appends to.
   */
  private GenericList<FormElement> formElementList = new GenericList<FormElement>();

  /**
   * Read-only view over formElementList, made once in the constructor, so callers see later
   * additions but cannot change the list.
   */
  private List<FormElement> elements;

  private String nextBlockName = EndOfForm;

  /**
   * Told about each change to the next block name through setNextBlockName.
   */
  private TextListenerDispatcher nextBlockNameListeners = new TextListenerDispatcher();

  /**
   * Parsed from a Formula child in loadFromXml; stays null when there is none, and the formula
   * methods then skip it.
   */
  private Formula formula;

  private ChangeDispatcher propertyChangedListeners = new ChangeDispatcher();

  private Branch branch;

  /**
   * The branch supplies the container, the qualified-name prefix and the block lookup for
   * getNextBlock, so it has to be set before any of those are used.
   */
  public Block(Branch branch) {
    this.branch = branch;
    this.elements = Collections.unmodifiableList(formElementList);
  }

  /**
   * The event is built only when someone is listening.
   */
  private void fireNextBlockChanged(String value) {
    if (nextBlockNameListeners.hasListeners()) {
      nextBlockNameListeners.fire(new ValueEvent<>(this, value));
    }
  }

  public void registerNextBlockChangedListener(TextListener value) {
    nextBlockNameListeners.addListener(value);
  }

  public void unregisterNextBlockChangedListener(TextListener value) {
    nextBlockNameListeners.removeListener(value);
  }

  public String getNextBlockName() {
    return nextBlockName;
  }

  /**
   * Listeners receive the new name only when the value changes.
   */
  public void setNextBlockName(String value) {
    if (this.nextBlockName != value) {
      this.nextBlockName = value;
      fireNextBlockChanged(value);
    }
  }

  public ItemLookup getContainer() {
    return this.branch.getContainer();
  }

  public Branch getBranch() {
    return this.branch;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String value) {
    if (this.name != value) {
      this.name = value;
    }
  }

  /**
   * With a branch qualified as "Survey/Intro" and a block named "Start", this gives
   * "Survey/Intro.Start".
   */
  public String getQualifiedName() {
    return this.getBranch().getQualifiedName() + "." + this.name;
  }

  public List<FormElement> getElements() {
    return this.elements;
  }

  /**
   * The elements are loaded before the formula is parsed; only the first direct Formula child is
   * used, and any later ones are ignored.
   */
  public void loadFromXml(Element element) {
    this.name = element.getAttribute("name");
    loadFormElements(element);

    NodeList kids = element.getChildNodes();

    for (int n = 0; n < kids.getLength(); n++) {
      if ((kids.item(n) instanceof Element)) {
        if (((Element) kids.item(n)).getNodeName().equals("Formula")) {
          this.formula = Formula.parse(this, (Element) kids.item(n));
          break;
        }
      }

    }
  }

  protected void loadFormElements(Element element) {
    // getElementsByTagName searches all descendants, so the first FormElements element in document
    // order is taken; if there is none, the block keeps no elements.
    NodeList list = element.getElementsByTagName("FormElements");
    Element formElementsNode = (Element) list.item(0);

    if (formElementsNode != null) {
      NodeList kids = formElementsNode.getChildNodes();

      for (int n = 0; n < kids.getLength(); n++) {
        Node kid = kids.item(n);

        // Text and whitespace nodes between elements are skipped.
        if (kid instanceof Element) {
          loadFormElement((Element) kid);
        }
      }
    }
  }

  /**
   * Delegates to equals(Block), which compares names ignoring case.
   */
  @Override
  public boolean equals(Object obj) {
    return equals((Block) obj);
  }

  @Override
  public int hashCode() {
    // A null name and an empty name hash alike, so unnamed blocks share a hash value.
    return (StringUtils.isNullOrEmpty(name)) ? "".hashCode() : name.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Names are compared ignoring case, so "Main" and "main" are equal; a null argument gives false.
   */
  public boolean equals(Block other) {
    if (other == null) {
      return false;
    }

    return other.getName().equalsIgnoreCase(this.name);
  }

  private void loadFormElement(Element element) {
    // The factory picks the element class from the XML tag name and links the new element to this
    // block.
    FormElement formElement = FormElementFactory.getInstance().createElement(element
        .getTagName(), this);

    if (formElement instanceof FormItemHolder) {
      FormItemHolder dataElement = (FormItemHolder) formElement;

      // Takes the first FormItem descendant; its name attribute must match a form item known to
      // the container, or loading stops with InvalidFormDefinitionException.
      NodeList nodes = element.getElementsByTagName("FormItem");
      Element formItemElement = (Element) nodes.item(0);

      if (formItemElement == null) {
        throw new InvalidFormDefinitionException(String.format(
            "Missing child element '%1$s' loading form element of type %2$s",
            "FormItem", formElement.getClass().getName()));
      }

      String itemName = formItemElement.getAttribute("name");

      FormItem item = getContainer().findFormItem(itemName);
      if (item == null) {
        throw new InvalidFormDefinitionException(String.format(
            "Error loading form element of type %1$s: unable to find form item named '%2$s'",
            formElement.getClass().getName(), formItemElement.getAttribute("name")));
      }
      // The item is bound before the element reads its own XML, so that load can already use it.
      dataElement.setItem(item);
    }
    formElement.loadFromXml(element);

    // Added only after loading succeeds, so an element that throws is never kept.
    this.formElementList.add(formElement);
  }

  /**
   * Returns null at the end marker; otherwise looks the name up in the same branch, ignoring case.
   * An unknown name throws, and the message lists every block in the branch, e.g. "... Branch
   * contains the following blocks: 'Main' 'Details'".
   */
  public Block getNextBlock() {
    Block result;

    if (this.nextBlockName == Block.EndOfForm) {
      result = null;
    } else {
      result = this.branch.getBlock(this.nextBlockName);

      if (result == null) {
        StringBuilder ms = new StringBuilder();
        ms.append(String.format("Unable to find the next block named '%1$s' in branch '%2$s'. "
            + "Branch contains the following blocks:", this.nextBlockName, branch
            .getQualifiedName()));

        for (Block block : branch.getBlocks()) {
          ms.append(String.format(" '%1$s'", block.getName()));
        }
        throw new InvalidBlockNameException(ms.toString());
      }
    }
    return result;
  }

  /**
   * Cleans up the block formula first, then each element that hosts formulas.
   */
  public void clearFormulas() {
    if (this.formula != null) {
      this.formula.cleanup();
    }
    for (FormElement elem : getElements()) {
      if (elem instanceof FormulaHost) {
        FormulaHost formulaHost = (FormulaHost) elem;
        formulaHost.clearFormulas();
      }
    }
  }

  /**
   * Builds runtime formulas in the same order as clearFormulas: the block formula first, then each
   * formula-hosting element, all against the given data container.
   */
  public void createFormulas(String formulaClassName, DataContainer formDataContainer) {
    if (this.formula != null) {
      this.formula.createRuntimeFormula(formulaClassName, this, formDataContainer);
    }
    for (FormElement elem : getElements()) {
      if (elem instanceof FormulaHost) {
        FormulaHost formulaHost = (FormulaHost) elem;
        formulaHost.createFormulas(formulaClassName, formDataContainer);
      }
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
