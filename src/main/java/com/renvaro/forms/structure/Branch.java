/*
 * Builds a tree of form branches, each holding an ordered list of blocks and a list of child
 * branches. A root branch takes an item container directly; a child takes its parent and shares
 * the parent's container. loadFromXml reads the name and the status item name, then loads blocks,
 * then child branches, each child loading its own subtree. Formula creation and clearing, and
 * binding or clearing a data container, all walk the tree depth-first. Binding a data container
 * also resolves the status form item as a FormController, which startProcess and completeProcess
 * then run on new threads.
 */
package com.renvaro.forms.structure;

import com.renvaro.business.forms.FormController;
import com.renvaro.common.Preconditions;
import com.renvaro.common.GenericList;
import com.renvaro.common.ChangeDispatcher;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.PropertyChangedNotifier;
import com.renvaro.common.StringUtils;
import com.renvaro.forms.formelements.DataElement;
import com.renvaro.forms.formelements.FormElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Branch
    implements PropertyChangedNotifier {

  private String name;

  /**
   * Name of the form item used as this branch's status controller; when null or empty, no
   * controller is resolved.
   */
  private String statusFormItemName;

  /**
   * Set by setFormDataContainer2 and reset to null by clearFormDataContainer2; while it is null,
   * startProcess and completeProcess do nothing.
   */
  private FormController statusProcess;

  /**
   * Every branch in a tree holds the same container, because children copy it from their parent.
   */
  private ItemLookup container;

  private GenericList<Block> blocks = new GenericList<Block>();

  private GenericList<Branch> branches = new GenericList<Branch>();

  private ChangeDispatcher propertyChangedListeners = new ChangeDispatcher();

  /**
   * Null only for the root, which isRoot tests.
   */
  private Branch parent;

  /**
   * Child constructor; the name stays unset until loadFromXml reads it.
   */
  public Branch(Branch parent) {
    Preconditions.checkNotNull(parent, "parent");
    this.parent = parent;
    container = parent.getContainer();
  }

  public Branch(ItemLookup container) {
    Preconditions.checkNotNull(container, "container");
    this.parent = null;
    this.container = container;
  }

  /**
   * Package-private constructor for a root branch that has a name without loading XML.
   */
  Branch(String name, ItemLookup container) {
    this(container);
    Preconditions.checkNotNull(container, "container");

    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getStatusFormItemName() {
    return statusFormItemName;
  }

  public ItemLookup getContainer() {
    return container;
  }

  /**
   * The root uses the container's name and ignores its own; for a container "Survey", a child
   * "Intro" and a grandchild "Extra" this gives "Survey", "Survey/Intro" and "Survey/Intro/Extra".
   */
  public String getQualifiedName() {
    return isRoot() ? container.getName() : parent.getQualifiedName() + '/' + name;
  }

  public Branch getParent() {
    return parent;
  }

  public boolean isRoot() {
    return parent == null;
  }

  public void loadFromXml(Element element) {
    name = element.getAttribute("name");
    statusFormItemName = element.getAttribute("statusFormItemName");

    // Blocks load before child branches, so this branch's blocks are ready before any nested
    // branch is built.
    loadBlocks(element);
    loadBranches(element);
  }

  /**
   * Depth-first: this branch's blocks first, then each child branch in order.
   */
  void createFormulas(String formulaClassName, DataContainer formDataContainer) {
    for (Block block : getBlocks()) {
      block.createFormulas(formulaClassName, formDataContainer);
    }

    for (Branch branch : getBranches()) {
      branch.createFormulas(formulaClassName, formDataContainer);
    }
  }

  void clearFormulas() {
    for (Block block : getBlocks()) {
      block.clearFormulas();
    }

    for (Branch branch : getBranches()) {
      branch.clearFormulas();
    }
  }

  /**
   * The controller's start runs on a fresh thread, so the call returns without waiting; each call
   * starts a new thread.
   */
  public void startProcess() {
    if (statusProcess != null) {
      new Thread(new Runnable() {
        public void run() {
          statusProcess.start();
        }
      }).start();
    }
  }

  /**
   * Same pattern as startProcess, running complete instead.
   */
  public void completeProcess() {
    if (statusProcess != null) {
      new Thread(new Runnable() {
        public void run() {
          statusProcess.complete();
        }
      }).start();
    }
  }

  /**
   * Binds the data container to the data elements of this branch's own blocks, resolves the status
   * controller from the container's item list, then repeats for each child branch.
   */
  void setFormDataContainer2(DataContainer dataContainer) {
    for (FormElement elem : getElements()) {
      if (elem instanceof DataElement) {
        ((DataElement) elem).setFormDataContainer(dataContainer);
      }
    }
    if (!StringUtils.isNullOrEmpty(getStatusFormItemName())) {
      statusProcess = (FormController) dataContainer.getFormItem(getStatusFormItemName());
    }
    for (Branch branch : branches) {
      branch.setFormDataContainer2(dataContainer);
    }
  }

  /**
   * Drops the status controller first, then unbinds the data elements here and in every child
   * branch.
   */
  void clearFormDataContainer2() {
    statusProcess = null;

    for (FormElement elem : getElements()) {
      if (elem instanceof DataElement) {
        ((DataElement) elem).clearFormDataContainer();
      }
    }

    for (Branch branch : branches) {
      branch.clearFormDataContainer2();
    }
  }

  /**
   * Builds a new list on each call by joining the elements of each block in block order; changing
   * the result does not change the blocks.
   */
  public List<FormElement> getElements() {
    List<FormElement> elements = new ArrayList<FormElement>();

    for (Block b : blocks) {
      elements.addAll(b.getElements());
    }

    return elements;
  }

  /**
   * Returns the branch's own list, not a copy.
   */
  public List<Block> getBlocks() {
    return blocks;
  }

  /**
   * Case-insensitive search that returns the first match, or null if no block has that name.
   */
  public Block getBlock(String name) {
    Block result = null;

    for (Block block : blocks) {
      if (block.getName().equalsIgnoreCase(name)) {
        result = block;
        break;
      }
    }

    return result;
  }

  public Block getFirstBlock() {
    return blocks.get(0);
  }

  public void loadBlocks(Element element) {
    // Finds the first Blocks element at any depth in document order, so the branch's own Blocks
    // element has to come before those of nested branches; each direct child element becomes one
    // block.
    NodeList list = element.getElementsByTagName("Blocks");
    Element blocksNode = (Element) list.item(0);

    if (blocksNode != null) {
      NodeList kids = blocksNode.getChildNodes();

      for (int n = 0; n < kids.getLength(); n++) {
        Node kid = kids.item(n);

        if (kid instanceof Element) {
          Element blockElement = (Element) kid;
          Block block = new Block(this);
          block.loadFromXml(blockElement);

          this.blocks.add(block);
        }
      }
    }
  }

  public List<Branch> getBranches() {
    return branches;
  }

  /**
   * Case-insensitive search that returns the first matching child branch, or null if there is
   * none.
   */
  public Branch getBranch(String name) {
    Branch result = null;

    for (Branch branch : branches) {
      if (branch.getName().equalsIgnoreCase(name)) {
        result = branch;
        break;
      }
    }

    return result;
  }

  private void loadBranches(Element element) {
    // Uses the same search over all descendants for the first Branches element.
    NodeList list = element.getElementsByTagName("Branches");
    Element branchesNode = (Element) list.item(0);

    if (branchesNode != null) {
      NodeList kids = branchesNode.getChildNodes();

      for (int n = 0; n < kids.getLength(); n++) {
        Node kid = kids.item(n);

        if (kid instanceof Element) {
          Element branchElement = (Element) kid;
          // Each child gets this branch as parent, and so the shared container, and it loads its
          // whole subtree before it is added.
          Branch branch = new Branch(this);

          branch.loadFromXml(branchElement);

          branches.add(branch);
        }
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
