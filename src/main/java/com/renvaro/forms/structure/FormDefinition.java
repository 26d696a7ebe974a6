/*
 * Reads a form's structure from its XML element and builds the costly parts only on demand.
 * Groups, global groups and the main branch are built on first request. onLoad refreshes each of
 * them only if it has already been built. Form items, branches, formulas and data-container
 * changes go to one shared JobContainer, which is also the parent of every top-level and global
 * group. Formula enablement, usage, submission and completion-message settings are read from the
 * same element while it loads.
 */
package com.renvaro.forms.structure;

import com.renvaro.common.ObservableList;
import com.renvaro.business.forms.Form;
import com.renvaro.business.forms.FormDescriptor;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormDefinition extends Form implements FormDescriptor
{
    /**
     * Set only from the usage settings read during onLoad; it keeps its old value when the element
     * has no Usage child.
     */
    private boolean usageEnabled;

    /**
     * True once the main branch has been requested, so that a later onLoad loads the branch from
     * the new element too.
     */
    private boolean branchLoaded;

    private boolean useCustomCompletionMessage;

    public boolean isUseCustomCompletionMessage()
    {
        return useCustomCompletionMessage;
    }

    private boolean tasksNotSubmittable;

    public boolean isTasksNotSubmittable()
    {
        return tasksNotSubmittable;
    }

    /**
     * Backing list for getGroups; it stays null until the first request, and onLoad checks it to
     * decide whether to load groups.
     */
    private ObservableList<FormGroup> groups;

    private ObservableList<FormGroup> globalGroups;

    /**
     * Read-only wrapper over groups, so callers see groups that later loads add to the backing
     * list.
     */
    private List<FormGroup> groupsView;

    private List<FormGroup> globalGroupsView;

    /**
     * Matching is case-insensitive and the first match wins; null is returned when nothing
     * matches. A name such as ":Shared" looks up the global group "Shared". The first call builds
     * the group lists as a side effect, and a null name fails on startsWith.
     */
    public ItemLookup findGroup(String name)
    {
        // names starting with ':' refer to global groups
        if (!name.startsWith(":"))
        {
            for (FormGroup group : getGroups())
            {
                if (group.getName().equalsIgnoreCase(name))
                {
                    return group;
                }
            }
            return null;
        }
        else
        {
            return findGlobalGroup(name);
        }
    }

    private ItemLookup findGlobalGroup(String name)
    {
        // Removes exactly one leading colon, so "::X" searches for a global group named ":X".
        String globalGroupName = name.substring(":".length());
        for (FormGroup group : getGlobalGroups())
        {
            if (group.getName().equalsIgnoreCase(globalGroupName))
            {
                return group;
            }
        }
        return null;
    }

    public boolean ensureNameFields()
    {
        return true;
    }

    /**
     * The form's top structure owns its items and handlers: it has no parent to defer to.
     */
    public boolean isGroupOwned()
    {
        return true;
    }

    /**
     * Get the top level branch (if any) for this item.
     */
    public Branch getMainBranch()
    {
        // The flag is set before loading, so the load is tried only once even when there is no
        // element yet; from then on onLoad loads the branch. root.loadBranch does nothing once
        // root already holds a branch.
        if (!branchLoaded)
        {
            branchLoaded = true;
            if (getElement() != null)
            {
                root.loadBranch(getElement());
            }
        }
        return root.getRootBranch();
    }

    /**
     * Shared top structure. It holds the form items and branch, and every FormGroup built here is
     * given it as its parent.
     */
    private JobContainer root = new JobContainer(this);

    private String customCompletionMessage = "";

    /**
     * Custom Form Finish Message
     */
    public String getCustomCompletionMessage()
    {
        return customCompletionMessage;
    }

    /**
     * @return A list of groups for the Form
     */
    public List<FormGroup> getGroups()
    {
        // On the first call the list is built from the current element, if there is one; later
        // calls return the same read-only view.
        if (groups == null)
        {
            buildGroups();
        }

        return groupsView;
    }

    /**
     * @return A list of global groups for the Form
     */
    public List<FormGroup> getGlobalGroups()
    {
        if (globalGroups == null)
        {
            buildGlobalGroups();
        }

        return globalGroupsView;
    }

    private void loadUsage(Element formElement)
    {
        UsageSettings usage = new UsageSettings();
        // getElementsByTagName searches all descendants, so the first Usage element anywhere below
        // the form is used.
        Element usageElement = (Element)formElement.getElementsByTagName("Usage").item(0);
        if (usageElement != null)
        {
            usage.load(usageElement);
            this.usageEnabled = usage.isAllowUnscheduled();
        }
    }

    private boolean hasEnabledFormula;

    /**
     * Whether at least one formula of the form is enabled.
     */
    public boolean hasFormula()
    {
        return hasEnabledFormula;
    }

    /**
     * Get the class name of the formulas class.
     */
    public String getFormulaClassName()
    {
        // Hyphens are stripped from the id. For example, id "ab-cd" and version 3 give
        // "com.renvaro.forms.formulae.F_abcd_3_".
        return String.format("com.renvaro.forms.formulae.F_%1$s_%2$s_", getId().toString().replace("-", ""), getVersion());
    }

    @Override
    protected void onLoad(Element element)
    {
        // Items load first. Groups load only if they were built before. The branch loads only if
        // it was requested before, so nothing lazy is forced here.
        root.loadFormItems(element);

        if (groups != null)
        {
            this.loadGroups(element);
        }

        if (branchLoaded)
        {
            root.loadBranch(element);
        }

        // Reset first so that reloading an element with no enabled formula clears an earlier true.
        // The tag search is deep, so formulas inside groups also count, and the scan stops at the
        // first enabled one.
        hasEnabledFormula = false;
        final NodeList formulae = element.getElementsByTagName("Formula");
        for (int loop = 0; loop < formulae.getLength(); loop++)
        {
            if (Boolean.parseBoolean(((Element)(formulae.item(loop))).getAttribute("enabled")))
            {
                hasEnabledFormula = true;
                break;
            }
        }

        loadUsage(element);
    }

    @Override
    protected void loadAttributes(Element element)
    {
        // The base attributes load first. DOM getAttribute returns an empty string for a missing
        // attribute, so a missing flag becomes false and a missing message becomes empty.
        super.loadAttributes(element);

        final String tasksNotSubmittableString = element.getAttribute("tasksNotSubmittable");
        if (tasksNotSubmittableString != null)
        {
            tasksNotSubmittable = Boolean.parseBoolean(tasksNotSubmittableString);
        }

        final String useCustomCompletionMessageString = element.getAttribute("useCustomCompletionMessage");
        if (useCustomCompletionMessageString != null)
        {
            useCustomCompletionMessage = Boolean.parseBoolean(useCustomCompletionMessageString);
        }

        final String customCompletionMessageString = element.getAttribute("customCompletionMessage");
        if (customCompletionMessageString != null)
        {
            customCompletionMessage = customCompletionMessageString;
        }
    }

    private void buildGroups()
    {
        // The list is assigned before loading so that getGroups does not start a second build.
        // With no element yet, the view wraps an empty list.
        groups = new ObservableList<FormGroup>();

        if (getElement() != null)
        {
            this.loadGroups(getElement());
        }

        groupsView = Collections.unmodifiableList(groups);
    }

    private void buildGlobalGroups()
    {
        globalGroups = new ObservableList<FormGroup>();

        if (getElement() != null)
        {
            loadGlobalGroups(getElement());
        }

        globalGroupsView = Collections.unmodifiableList(globalGroups);
    }

    private void loadGroups(Element element)
    {
        // Uses the first Groups element found anywhere below the element. Each element child
        // becomes a FormGroup under root, in document order, and text and comment nodes are
        // skipped.
        Element groupsElement = (Element)element.getElementsByTagName("Groups").item(0);
        if (groupsElement != null)
        {
            NodeList keyNodes = groupsElement.getChildNodes();
            for (int i = 0; i < keyNodes.getLength(); i++)
            {
                if (keyNodes.item(i) instanceof Element)
                {
                    Element keyElement = (Element)keyNodes.item(i);
                    FormGroup group = new FormGroup(this.root);
                    group.load(keyElement);
                    groups.add(group);
                }
            }
        }
    }

    private void loadGlobalGroups(Element element)
    {
        // Same scheme as loadGroups, but for the first GlobalGroups element; these groups are also
        // parented to root.
        Element globalGroupsElement = (Element)element.getElementsByTagName("GlobalGroups").item(0);
        if (globalGroupsElement != null)
        {
            NodeList keyNodes = globalGroupsElement.getChildNodes();
            for (int i = 0; i < keyNodes.getLength(); i++)
            {
                if (keyNodes.item(i) instanceof Element)
                {
                    Element keyElement = (Element)keyNodes.item(i);
                    FormGroup group = new FormGroup(this.root);
                    group.load(keyElement);
                    globalGroups.add(group);
                }
            }
        }
    }

    public List<FormItem> getFormItems()
    {
        return root.getFormItems();
    }

    public void commitChanges()
    {
        root.commitChanges();
    }

    public void applyChange(final DataContainer container)
    {
        root.applyChange(container);
    }

    public FormStructureBase getStructure()
    {
        return root;
    }
}
