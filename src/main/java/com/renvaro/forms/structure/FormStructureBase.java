/*
 * Base for form and group structures. It holds form items created from XML, a name-to-handler map
 * and one branch, and resolves branches by slash-separated paths relative to getPath. applyChange
 * attaches a data container to the root branch and creates formulas when the subclass reports any;
 * commitChanges releases both. The two are therefore used as a pair around one container.
 * getParentOrSelf chooses between this structure and its parent according to isGroupOwned.
 */
package com.renvaro.forms.structure;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.datasources.ScheduleSource;
import com.renvaro.forms.FormItemFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class FormStructureBase implements ItemLookup, BranchContainer
{
    private Branch branch;

    private ItemLookup parent;

    public FormStructureBase(ItemLookup parent)
    {
        this.parent = parent;
    }

    /**
     * Does nothing once a branch exists. If there is a Branch element anywhere below, the first
     * one is loaded. Otherwise a branch named "Main Branch" is created and its blocks are read
     * from the whole definition element.
     */
    protected void loadBranch(Element formDefinition)
    {
        if (branch == null)
        {
            Element branchElement = (Element)formDefinition.getElementsByTagName("Branch").item(0);
            if (branchElement != null)
            {
                branch = new Branch(this);
                branch.loadFromXml(branchElement);
            }
            else
            {
                // create a branch
                createMainBranch();
                branch.loadBlocks(formDefinition);
            }
        }
    }

    protected void createMainBranch()
    {
        branch = new Branch("Main Branch", this);
    }

    private List<FormItem> formItems = new ArrayList<FormItem>();
    private HashMap<String, ScheduleSource> handlers = new HashMap<String, ScheduleSource>();


    /**
     * Each element child of the first FormItems element below is built by FormItemFactory with
     * this structure as its lookup, and is appended in document order.
     */
    protected void loadFormItems(Element element)
    {
        Element formItemsElement = (Element)element.getElementsByTagName("FormItems").item(0);
        if (formItemsElement != null)
        {
            NodeList formItemNodes = formItemsElement.getChildNodes();
            for (int i = 0; i < formItemNodes.getLength(); i++)
            {
                if (
                    formItemNodes.item(i) instanceof Element)
                {
                    FormItem formItem = FormItemFactory.createItemFromXml((Element)formItemNodes.item(i), this);
                    formItems.add(formItem);
                }
            }

        }
    }

    @Override
    public Branch getBranch(String branchName)
    {
        // An exact match of the path returns the root branch. Otherwise, with path "G" and name
        // "G/A/B", the prefix is removed and the root's child "A" then its child "B" is returned.
        // Matching is case-sensitive. An unknown prefix or a missing step throws
        // IllegalArgumentException. The root branch is reached through getRootBranch, so
        // subclasses that build it lazily do so here.
        Branch result;

        if (branchName.equals(getPath()))
        {
            result = getRootBranch();
        }
        else
        {
            result = getRootBranch();

            if (branchName.startsWith(getPath() + "/"))
            {
                final String thePath = StringUtils.removePrefix(branchName, getPath() + "/");
                final String[] splitPath = thePath.split(String.valueOf('/'));
                for (String name : splitPath)
                {
                    result = result.getBranch(name);
                    if (result == null)
                    {
                        throw new IllegalArgumentException("Unknown branch name " + thePath);
                    }
                }

            }
            else
            {
                throw new IllegalArgumentException("Unknown branch name " + branchName);
            }
        }
        return result;
    }


    protected abstract String getPath();

    @Override
    public void registerHandler(String name, ScheduleSource handler)
    {
        // A second registration under the same name replaces the first.
        handlers.put(name, handler);
    }

    @Override
    public ScheduleSource getHandler(String name)
    {
        return this.handlers.get(name);
    }

    @Override
    public String getName()
    {
        return getPath();
    }

    /**
     * Get the parent lookup, or this structure itself when it owns its items.
     */
    public ItemLookup getParentOrSelf()
    {
        return isGroupOwned() ? this : this.parent;
    }

    public abstract boolean isGroupOwned();

    public List<FormItem> getFormItems()
    {
        return this.formItems;
    }

    @Override
    public FormItem findFormItem(String dataItemName)
    {
        // Case-insensitive, first match only; null when no item matches.
        for (FormItem item : this.formItems)
        {
            if (item.getName().equalsIgnoreCase(dataItemName))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Get the top level branch (if any) for this item.
     */
    @Override
    public Branch getRootBranch()
    {
        return branch;
    }

    public abstract String getFormulaClassName();

    // formulae

    public abstract boolean hasFormulae();

    /**
     * Trigger the calculation of formulas
     */
    public void applyChange(DataContainer container)
    {
        // The root branch must already exist. Formulas are created only after the container is
        // attached, because they are built against it.
        getRootBranch().setFormDataContainer2(container);

        if (hasFormulae())
        {
            getRootBranch().createFormulas(getFormulaClassName(), container);
        }
    }

    /**
     * Release the data container and clear the formulas
     */
    public void commitChanges()
    {
        // Reverses applyChange: the container is released and, when formulae exist, the formulas
        // are cleared.
        getRootBranch().clearFormDataContainer2();
        if (hasFormulae())
        {
            getRootBranch().clearFormulas();
        }
    }
}
