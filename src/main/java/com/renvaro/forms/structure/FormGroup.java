/*
 * A named, nestable group of form items. load reads its name, items, child groups and formula flag
 * from one element, and keeps that element so the branch can be built on the first getRootBranch
 * call. The group owns no handlers, because isGroupOwned is false: registration and lookup are
 * passed to the parent structure, and the formulas class name is also taken from the parent.
 * findChild searches only direct children.
 */
package com.renvaro.forms.structure;

import com.renvaro.common.ChangeDispatcher;
import com.renvaro.common.Observable;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.business.forms.datasources.ScheduleSource;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormGroup extends JobContainer implements Observable
{
    /**
     * The group element kept by load until the branch is first requested.
     */
    private Element element;

    /**
     * True once the branch has been requested; after that, load builds the branch at once instead
     * of keeping the element.
     */
    private boolean loaded;

    private String name;

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    protected String getPath()
    {
        return name;
    }

    private boolean hasEnabledFormula;

    private List<FormGroup> children = new ArrayList<FormGroup>();

    public FormGroup(JobContainer top)
    {
        super(top);
    }

    private ChangeDispatcher changeSupport = new ChangeDispatcher();

    @Override
    public boolean isGroupOwned()
    {
        return false;
    }

    /**
     * Get the top level branch (if any) for this item.
     */
    @Override
    public Branch getRootBranch()
    {
        // loaded is set before the load, so a group with no element does not try again;
        // super.loadBranch is a no-op once a branch exists.
        if (!loaded)
        {
            loaded = true;
            if (element != null)
            {
                super.loadBranch(element);
            }
        }
        return super.getRootBranch();
    }

    @Override
    public ItemLookup findChild(String name)
    {
        // Case-insensitive, first match only, and direct children only; grandchildren are not
        // searched.
        for (FormGroup child : children)
        {
            if (child.getName().equalsIgnoreCase(name))
            {
                return child;
            }
        }
        return null;
    }

    /**
     * Items and child groups load before the branch so the branch is built over a complete group.
     */
    void load(Element groupElement)
    {
        name = groupElement.getAttribute("name");

        loadFormItems(groupElement);
        loadChildren(groupElement);

        if (loaded)
        {
            loadBranch(groupElement);
        }
        else
        {
            element = groupElement;
        }

        hasEnabledFormula = false;
        // The tag search is deep, so an enabled formula in a nested child group also marks this
        // group as having formulae.
        final NodeList formulae = groupElement.getElementsByTagName("Formula");
        for (int loop = 0; loop < formulae.getLength(); loop++)
        {
            if (Boolean.parseBoolean(((Element)(formulae.item(loop))).getAttribute("enabled")))
            {
                hasEnabledFormula = true;
                break;
            }
        }
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public String getFormulaClassName()
    {
        // getParentOrSelf returns the parent here because isGroupOwned is false, so nested groups
        // take the name from further up the chain.
        return ((JobContainer)getParentOrSelf()).getFormulaClassName();
    }

    @Override
    public boolean hasFormulae()
    {
        return hasEnabledFormula;
    }


    @Override
    public void registerHandler(String name, ScheduleSource handler)
    {
        // Handlers are stored by the parent, so a nested group forwards again, up the chain of
        // groups.
        getParentOrSelf().registerHandler(name, handler);
    }

    @Override
    public ScheduleSource getHandler(String name)
    {
        return getParentOrSelf().getHandler(name);
    }

    @Override
    public void registerPropertyChangedListener(PropertyChangedListener listener)
    {
        changeSupport.addListener(listener);
    }

    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener listener)
    {
        changeSupport.removeListener(listener);
    }

    private void loadChildren(Element groupElement)
    {
        // Takes the first Groups element anywhere below this group. Each element child becomes a
        // FormGroup whose parent is this group, and loading recurses through its own load.
        final Element childrenElement = (Element)groupElement.getElementsByTagName("Groups").item(0);
        if (childrenElement != null)
        {
            final NodeList childNodes = childrenElement.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++)
            {
                if (childNodes.item(i) instanceof Element)
                {
                    final Element childElement = (Element)childNodes.item(i);
                    final FormGroup child = new FormGroup(this);
                    child.load(childElement);
                    children.add(child);
                }
            }
        }
    }
}
