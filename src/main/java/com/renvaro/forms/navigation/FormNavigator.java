/*
 * Drives page-by-page movement through a branching form, creating a control for each element of
 * the current page and reporting each move to a NavigationView. The position is a block plus the
 * inclusive index range firstIndex..lastIndex of its elements. Pages reached by moving forward are
 * pushed as PageRecords onto the NavigationState, so moving back pops them and a restart resumes
 * from the top one. Reaching a branch's end marker resumes the page recorded for the parent
 * branch. Opening a nested item group creates a child navigator with its own nested
 * NavigationState; while a child exists, moveNext, movePrevious and cancel are routed to it, and
 * on leaving the group this navigator redraws its recorded page. Most page changes keep one order:
 * hide the old page and release its controls, move the position, then refresh to lay out, show and
 * register value listeners.
 */
package com.renvaro.forms.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;

import com.renvaro.resources.R;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.forms.controls.ActivityResultElement;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.RetainedGroupLoader;
import com.renvaro.forms.events.FormItemValueListener;
import com.renvaro.forms.events.TextListener;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.DataElement;
import com.renvaro.forms.formelements.FormElement;
import com.renvaro.forms.formelements.FormItemHolder;
import com.renvaro.forms.formelements.IGroupElement;
import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.formitems.ValuedFormItem;
import com.renvaro.forms.formitems.validators.FormValidationException;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.Branch;
import com.renvaro.forms.structure.BranchContainer;
import com.renvaro.forms.structure.FormGroup;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.GroupHost;
import com.renvaro.forms.structure.ItemGroup;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;

public class FormNavigator implements
        FormItemValueListener, TextListener, NavigationListener {
    /**
     * Why the layout loop stopped; NoBreak means it ran out of elements, so the block end was
     * reached.
     */
    private enum BreakType {
        NoBreak, ColumnBreak, PageBreak
    }

    ;

    /**
     * Branch tree this navigator walks; for a child navigator it is the FormGroup of the item
     * group, committed in finishStructure.
     */
    private BranchContainer formStructure;
    private boolean closed;
    private ControlContainer controlContainer;
    /**
     * Font binding read from the history and handed to every element when its control is attached.
     */
    private ControlBinding fontSize;

    /**
     * Pages laid out per step; at 1 the layout loop runs once, so a column break ends the page
     * just like a page break.
     */
    private int pageCount = 1;
    private Block block;
    /**
     * Elements of the current block; firstIndex..lastIndex inclusive is the slice on screen.
     */
    private List<FormElement> elements;
    /**
     * True when the current page placed at least one non-layout element, and so holds controls to
     * hide.
     */
    private boolean hasItems;
    /**
     * Set by layout when it reached the end of the block's elements without meeting a break.
     */
    private boolean atBlockEnd;
    private int firstIndex;
    /**
     * Stays -1 until the first layout; hasPosition relies on it being negative until then.
     */
    private int lastIndex = -1;
    /**
     * Page stack and group state kept in the history, so a restart can resume here.
     */
    private NavigationState navigationHistory;
    private NavigationView navigationView;
    private Fragment fragment;
    /**
     * Navigator for an open nested item group; while non-null, moves and cancel are routed to it.
     */
    private FormNavigator childNavigator;
    private boolean readOnly;
    private FormNavigator parentNavigator;
    private Branch branch;
    /**
     * Hash sets, so adding the same listener twice notifies it once.
     */
    public Collection<ItemGroupCompleteListener> groupCompleteListeners = new HashSet<ItemGroupCompleteListener>();
    public Collection<ItemGroupCancelListener
            > groupCancelListeners = new HashSet<ItemGroupCancelListener>();

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Only stores its collaborators and reads the font from the history; nothing is laid out until
     * start.
     */
    public FormNavigator(Fragment fragment, NavigationView view,
                         BranchContainer group, ControlContainer controlContainer,
                         NavigationState history,
                         boolean readOnly, FormNavigator parent
    ) {
        this.fragment = fragment;
        this.navigationView = view;
        this.controlContainer = controlContainer;
        formStructure = group;

        navigationHistory = history;
        fontSize = navigationHistory.getFont();

        this.readOnly = readOnly;
        parentNavigator = parent;
    }

    /**
     * Shows the page at the top of the history, or the first page of the root branch when the
     * stack is empty, then sends end and start events.
     */
    public void start() {
        // Releases the controls of any earlier start before the position is rebuilt.
        hideItems();

        if (block != null) {
            block.unregisterNextBlockChangedListener(this);
        }

        if (navigationHistory.isPageStackEmpty()) { // start of branch
            openBranch(formStructure.getRootBranch());
        } else {
            PageRecord lastPageRecord = navigationHistory.peekPage();
            try {
                branch = formStructure.getBranch(lastPageRecord.getBranch());

                openBlock(
                        branch.getBlock(lastPageRecord.getBlock()),
                        lastPageRecord.getFirst());
                refresh();
            } catch (IllegalArgumentException e) {
                // A stored branch or block that no longer resolves throws here; the stale stack is
                // dropped and the form restarts at the root.
                navigationHistory.clearPages();
                openBranch(formStructure.getRootBranch());
            }
        }

        notifyNavigation();

        // A non-empty group element id means a nested item group was open when the history was
        // stored, so it is reopened on a worker thread.
        if (navigationHistory.getGroupElementId() != null
                && !navigationHistory.getGroupElementId().equals("")) {
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    restoreGroup();
                }
            });
        }
    }

    /**
     * Opens a nested navigator over the group host; the child's history is a NavigationState
     * nested in this one, created on first use and reused after a restart so the child resumes its
     * own pages.
     */
    private void openChild(final FormGroup group, final ItemGroup itemGroup) {
        final FormNavigator navigator = this;

        final NavigationState navigation;

        if (navigationHistory.getNavigation() == null) {
            navigation = new NavigationState();
            navigationHistory.setNavigation(navigation);
        } else {
            navigation = navigationHistory.getNavigation();
        }

        // Applied before the child navigator exists, so its first layout sees the item group.
        group.applyChange(itemGroup);

        // A child is read-only when this navigator is, or when the item group forbids edits.
        final boolean childReadOnly = readOnly || !itemGroup.isAllowEdit();

        // startCopy pairs with restorePending on cancel or clearPending on completion, which run
        // under the same condition.
        if (!childReadOnly) {
            itemGroup.startCopy();
        }

        // The child is built and started on the main thread, since navigateTo calls this method
        // from a worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                childNavigator = new FormNavigator(
                        fragment, navigationView, group,
                        controlContainer, navigation,
                        childReadOnly, navigator);
                childNavigator.start();
            }
        });
    }

    /**
     * Enters a branch at its first block; the first page is recorded when it has items or already
     * ends the branch, otherwise advance skips past it and records the next page.
     */
    private void openBranch(Branch branch) {
        openBlock(branch.getFirstBlock(), 0);
        // Read-only viewing neither starts nor completes a branch process.
        if (!readOnly) {
            branch.startProcess();
        }
        refresh();

        if (hasItems) {
            PageRecord lastPageRecord = new PageRecord(
                    this.branch.getQualifiedName(), block.getName(),
                    firstIndex, lastIndex);
            navigationHistory.pushPage(lastPageRecord);
        } else if (isEndOfBranch()) {
            PageRecord lastPageRecord = new PageRecord(
                    this.branch.getQualifiedName(), block.getName(),
                    firstIndex, lastIndex);
            navigationHistory.pushPage(lastPageRecord);
        } else {
            advance();
        }
    }

    /**
     * Returns false only at the end of the form with no child open; with a child open it always
     * returns true. A FormValidationException from validateItems leaves the page unchanged.
     */
    public boolean moveNext() {
        boolean result;

        if (childNavigator != null) {
            // The child returns false at the end of its form, which completes the item group.
            if (!childNavigator.moveNext()) {
                final ItemGroup group = navigationHistory.getStructure();

                // Ends the pending state begun by startCopy in openChild.
                if (!readOnly && group.isAllowEdit()) {
                    group.clearPending();
                }

                for (ItemGroupCompleteListener groupCompleteListener : groupCompleteListeners) {
                    groupCompleteListener.onItemGroupComplete();
                }

                returnToParent();
            }
            result = true;
        } else {
            if (!readOnly && hasItems) {
                // Throws before anything is hidden, so an invalid page stays on screen.
                validateItems();
            }

            // At the form end nothing moves and the page stays shown.
            if (!isEndOfForm()) {
                hideItems();

                result = advance();
                if (result) {
                    notifyNavigation();
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Moves to the next page with items, skipping empty pages by recursion, and pushes a record
     * for it; at a branch end it instead resumes the parent branch at a page already on the stack.
     * Always returns true.
     */
    private boolean advance() {
        if (isEndOfBranch()) {
            if (!readOnly) {
                branch.completeProcess();
            }
            advanceBranch();
            refresh();
        } else {
            // Must run before firstIndex or the block changes, since it walks the old
            // firstIndex..lastIndex range.
            unregisterValueListeners();

            // Example: after a page of elements 0..2 ending in a page break, firstIndex becomes 3;
            // after a page that reached the block end, the next block opens at 0.
            if (atBlockEnd) {
                Block block = this.block.getNextBlock();
                openBlock(block, 0);
            } else {
                firstIndex = lastIndex + 1;
            }
            refresh();

            // A page holding only layout markers is never shown or recorded; recursing moves on
            // and may end the branch.
            if (!hasItems) {
                return advance();
            } else {
                PageRecord lastPageRecord = new PageRecord(
                        this.branch.getQualifiedName(), block.getName(),
                        firstIndex, lastIndex);
                navigationHistory.pushPage(lastPageRecord);
            }
        }
        return true;
    }

    /**
     * Leaves the open item group without completing it and does nothing when no child is open; a
     * read-only child leaves at once, an editable one only after the user confirms.
     */
    public void cancel() {
        if (childNavigator != null) {
            if (childNavigator.isReadOnly()) {
                for (ItemGroupCancelListener g : groupCancelListeners) {
                    g.onItemGroupCancelled();
                }

                final ItemGroup group = navigationHistory.getStructure();

                // Pairs with the startCopy call in openChild.
                if (!readOnly && group.isAllowEdit()) {
                    group.restorePending();
                }

                returnToParent();
            } else {
                ContextThemeWrapper ctw = new ContextThemeWrapper(
                        fragment.getActivity(),
                        android.R.style.Theme_Holo_Dialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                builder.setMessage(
                        "Are you sure you wish to cancel the editing of this item?")
                        .setPositiveButton(
                                R.string.dialog_yes_button_text,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        for (ItemGroupCancelListener g : groupCancelListeners) {
                                            g.onItemGroupCancelled();
                                        }

                                        final ItemGroup group = navigationHistory
                                                .getStructure();

                                        if (!readOnly && group.isAllowEdit()) {
                                            group.restorePending();
                                        }

                                        returnToParent();
                                    }
                                }

                        )
                        .setNegativeButton(
                                R.string.dialog_no_button_text,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // Declining rebuilds the child's page from its history, so
                                        // the child carries on where it was.
                                        childNavigator.start();
                                    }
                                }).setCancelable(false);
                builder.show();
            }
        }
    }

    /**
     * Called by a control to open a nested item group; the group and element id are stored and the
     * history persisted first, so a restart reopens the group through restoreGroup. A group whose
     * host has no FormGroup is ignored.
     */
    @Override
    public void navigateTo(String elementId, final ItemGroup group) {
        final FormGroup host = group.getHost().getGroup();

        if (host != null) {
            navigationHistory.setGroupElementId(elementId);
            navigationHistory.setStructure(group);

            try {
                // A storage failure is only logged, and the group still opens.
                navigationView.storeHistory();
            } catch (FailedToStoreNavigationHistoryException ex) {
                AppLog.log(LogLevel.Error, ex);
            }
            // Items are hidden on the main thread, then openChild runs on a worker thread, which
            // posts child creation back to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideItems();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            openChild(host,
                                    group);
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * Ignored before the first layout, or when the current branch resolves no branch of that name.
     */
    @Override
    public void jumpToBranch(String branchName) {
        if (hasPosition()) {
            Branch branchToJumpTo = branch.getBranch(branchName);

            if (branchToJumpTo != null) {
                hideItems();
                openBranch(branchToJumpTo);
                notifyNavigation();
            }
        }
    }

    /**
     * Closes the child and redraws this navigator's page; the child kept its pages in the nested
     * NavigationState, so this stack's top record is still the page that opened the group.
     */
    private void returnToParent() {
        PageRecord lastPageRecord = navigationHistory.peekPage();
        childNavigator.hideItems();
        // Commits the child's group changes before the reference is dropped.
        childNavigator.finishStructure();
        childNavigator = null;

        // Clearing these stops start from reopening the group after a restart.
        navigationHistory.setGroupElementId((String) null);
        navigationHistory.setStructure((ItemGroup) null);
        navigationHistory.setNavigation((NavigationState) null);

        openBlock(branch.getBlock(lastPageRecord.getBlock()),
                lastPageRecord.getFirst()
        );
        refresh();
        notifyNavigation();
    }

    /**
     * Pops the finished branch's pages and reopens the first record of another branch, which stays
     * on the stack; it expects such a record below. Example: with stack [root/A/0, sub/B/0,
     * sub/B/4] in branch sub, it pops both sub records, stops at root/A/0 and opens block A at 0
     * in the parent.
     */
    private void advanceBranch() {
        PageRecord lastPageRecord;

        navigationHistory.peekPage();
        // drop the pages of the finished branch, then resume in its parent
        do {
            navigationHistory.popPage();
            lastPageRecord = navigationHistory.peekPage();
        } while (lastPageRecord.getBranch().equals(branch.getQualifiedName()));

        branch = branch.getParent();
        openBlock(branch.getBlock(lastPageRecord.getBlock()),
                lastPageRecord.getFirst()
        );
    }

    /**
     * Moves to another block at the given start index; branch follows the block, and lastIndex
     * keeps its old value until refresh lays out the new page, so refresh has to follow.
     */
    private void openBlock(Block block, int index) {
        if (this.block != null) {
            this.block.unregisterNextBlockChangedListener(this);
        }
        this.block = block;
        branch = block.getBranch();
        // Runs while elements and firstIndex still describe the old page, so the old page's
        // listeners are the ones removed.
        unregisterValueListeners();
        elements = this.block.getElements();
        this.block.registerNextBlockChangedListener(this);
        firstIndex = index;
        atBlockEnd = false;
    }

    /**
     * Text input re-sends the end event so the view's end state matches the current page.
     */
    @Override
    public void onText(String text) {
        sendEndEvent();
    }

    /**
     * Steps back one page; with a child open it steps back in the child or, on the child's first
     * page, leaves the group the way cancel does.
     */
    public void movePrevious() {
        // Keeps the focused entry before its control is released.
        saveFocusedValue();

        if (childNavigator != null) {
            // On the child's first page, going back leaves the item group.
            if (childNavigator.isAtFormStart()) {
                if (childNavigator.isReadOnly()) {
                    for (ItemGroupCancelListener g : groupCancelListeners) {
                        g.onItemGroupCancelled();
                    }

                    final ItemGroup group = navigationHistory.getStructure();

                    if (!readOnly && group.isAllowEdit()) {
                        group.restorePending();
                    }
                    returnToParent();
                } else {
                    ContextThemeWrapper ctw = new ContextThemeWrapper(
                            fragment.getActivity(),
                            android.R.style.Theme_Holo_Dialog);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ctw);
                    builder.setMessage(
                            "Are you sure you wish to cancel the editing of this item?")
                            .setPositiveButton(
                                    R.string.dialog_yes_button_text,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            for (ItemGroupCancelListener g : groupCancelListeners) {
                                                g.onItemGroupCancelled();
                                            }

                                            final ItemGroup group = navigationHistory.getStructure();

                                            if (!readOnly && group.isAllowEdit()) {
                                                group.restorePending();
                                            }

                                            returnToParent();
                                        }
                                    }

                            )
                            .setNegativeButton(
                                    R.string.dialog_no_button_text,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            childNavigator.start();
                                        }
                                    }
                            ).setCancelable(false);
                    builder.show();
                }
            }
            else {
                childNavigator.movePrevious();
            }
        } else {
            hideItems();


            // Drops the current page; the record below it is the page to show.
            navigationHistory.popPage();
            PageRecord lastPageRecord = navigationHistory.peekPage();

            if (branch.getQualifiedName().equals(
                    lastPageRecord.getBranch())) {

                // Same block: only the start index changes, and refresh recomputes lastIndex.
                if (block.getName().equals(lastPageRecord.getBlock())) {
                    firstIndex = lastPageRecord.getFirst();
                } else {
                    openBlock(
                            branch.getBlock(lastPageRecord.getBlock()),
                            lastPageRecord.getFirst()
                    );
                }
            } else {
                // the previous page belongs to the parent branch.
                branch = branch.getParent();
                openBlock(branch.getBlock(lastPageRecord.getBlock()),
                        lastPageRecord.getFirst()
                );
            }

            refresh();
            notifyNavigation();
        }
    }

    /**
     * Saves the value of whichever control has focus, but only on an editable, positioned page
     * with items.
     */
    public void saveFocusedValue() {
        if (hasPosition()) {
            if (!readOnly && hasItems) {
                DataElement dataItem = (DataElement) getFocusedItem();

                if (dataItem != null) {
                    dataItem.saveValue();
                }
            }
        }
    }

    /**
     * False until the first layout sets lastIndex.
     */
    private boolean hasPosition() {
        return lastIndex >= 0;
    }

    /**
     * Validation runs on the UI thread; when the fragment has no activity the change is ignored.
     */
    @Override
    public void onFormItemValueChanged(final FormItem item, Object newValue) {
        Activity activity = fragment.getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        validateItem(item);
                    } catch (FormValidationException e) {
                        // Swallow validation errors
                    }
                }
            });
        }
    }

    /**
     * Gives a new control to each non-layout element from firstIndex until a break or the block
     * end, and sets lastIndex to the last element consumed, a trailing break marker included.
     * Example: elements [A, B, PageBreak, C] from 0 give lastIndex 2 and atBlockEnd false; the
     * next page starts at 3, places C and reaches size 4 with no break, so lastIndex is 3 and
     * atBlockEnd is true.
     */
    private void layoutItems() {
        BreakType breakType = BreakType.NoBreak;
        int index = firstIndex;
        atBlockEnd = false;
        int addedItemCount = 0;

        // the following loop handles multiple pages.
        for (int pageNumber = 0; pageNumber < pageCount && !atBlockEnd
                && breakType != BreakType.PageBreak; pageNumber++) {
            // With pageCount above 1, a column break ends only this pass, and the next pass
            // continues from the next element.
            breakType = BreakType.NoBreak;

            while (index < elements.size() && breakType == BreakType.NoBreak) {
                if (elements.get(index) instanceof LayoutItem) {
                    LayoutItem l = (LayoutItem) elements.get(index);

                    if (l.getLayoutType() == LayoutType.PageBreak) {
                        breakType = BreakType.PageBreak;
                    } else if (l.getLayoutType() == LayoutType.ColumnBreak) {
                        breakType = BreakType.ColumnBreak;
                    } else if (((LayoutItem) elements.get(index)).getLayoutType() == LayoutType.Hidden) {
                        // hidden layout items cause no break.
                        breakType = BreakType.NoBreak;
                    }

                    // Layout markers are consumed but not counted, so a page of only markers has
                    // no items.
                    index++;
                } else {
                    FormControl control = createControl(elements
                            .get(index).getControlType());
                    elements.get(index).setControl(control, fontSize);
                    if (readOnly) {
                        control.setReadOnly(true);
                    }

                    index++;
                    addedItemCount++;
                }
            }

            // Ran out of elements without a break, so the block is finished.
            if (breakType == BreakType.NoBreak) {
                atBlockEnd = true;
            }
        }

        lastIndex = index - 1;
        hasItems = (addedItemCount > 0) ? true : false;
    }

    /**
     * Detaches the control from its element and from the container; an element with no control is
     * only cleared.
     */
    private void releaseControl(FormElement element) {
        FormControl control = (FormControl) element.getControl();
        element.clearControl();

        if (control != null) {
            controlContainer.removeControl(control);
        }
    }

    /**
     * Builds a control by reflection through its constructor taking a Fragment and adds it hidden
     * to the container; showItems later shows its element. Any reflective failure becomes a
     * RuntimeException.
     */
    private FormControl createControl(
            Class<?> controlType) {
        try {
            FormControl control = (FormControl) controlType
                    .getDeclaredConstructor(Fragment.class).newInstance(
                            fragment);

            control.initialise();
            control.hide();
            controlContainer.addControl(control);

            // Controls implementing RendererAware can call navigateTo and jumpToBranch on this
            // navigator.
            if (control instanceof RendererAware) {
                ((RendererAware) control).setRenderer(this);
            }

            return control;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lays out the page at the current position, shows it when it has items and listens to its
     * values; callers set the position first.
     */
    private void refresh() {
        layoutItems();

        if (hasItems) {
            showItems();
        }

        registerValueListeners();
    }

    /**
     * Runs on a worker thread from start. Finds the group element on the current block whose id
     * matches the stored one, rebuilds its item group from the stored XML if there is any, and
     * hands it to the element's control to reopen. Only the first match is used, and no match does
     * nothing.
     */
    private void restoreGroup() {
        for (FormElement element : elements) {
            if (element instanceof IGroupElement
                    && ((IGroupElement) element).getId().equals(
                    navigationHistory.getGroupElementId()
                            .toString())) {
                final ItemGroup newGroup = new ItemGroup(
                        (GroupHost) ((IGroupElement) element)
                                .getItem(), false);

                Element itemGroup = navigationHistory.getItemGroup();

                if (itemGroup != null) {
                    newGroup.fromXml(itemGroup);
                }

                // Stored so moveNext and cancel act on this group once the child is open.
                navigationHistory.setStructure(newGroup);

                RetainedGroupLoader lg = (RetainedGroupLoader) element
                        .getControl();

                lg.loadRetainedGroup(newGroup);
                break;
            }
            ;
        }
    }

    /**
     * Releases every control of the current page; lastIndex is kept, so hasPosition stays true.
     */
    private void hideItems() {
        if (hasItems) {
            for (int index = firstIndex; index <= lastIndex; index++) {
                elements.get(index).hide();
                releaseControl(elements.get(index));
            }
            hasItems = false;
        }
    }

    /**
     * Only a FormGroup structure, as passed in by openChild, has changes to commit.
     */
    private void finishStructure() {
        if (formStructure instanceof FormGroup) {
            ((FormGroup) formStructure).commitChanges();
        }
    }

    /**
     * Shows the page and focuses the first element that can take focus.
     */
    private void showItems() {
        int index = firstIndex;
        boolean hasFocusedItem = false;

        while (index <= lastIndex) {
            elements.get(index).show();

            if (!hasFocusedItem && (elements.get(index).canReceiveFocus())) {
                elements.get(index).focus();
                hasFocusedItem = true;
            }
            index++;
        }
    }

    private FormElement getFocusedItem() {
        int index = firstIndex;

        while (index <= lastIndex) {
            if (elements.get(index).isFocused()) {
                return elements.get(index);
            }
            index++;
        }

        return null;
    }

    /**
     * Subscribes to value changes of each valued item on the page; unregisterValueListeners walks
     * the same range and has to run before that range changes.
     */
    private void registerValueListeners() {
        if (elements != null) {
            int index = firstIndex;

            while (index <= lastIndex) {
                if ((elements.get(index) instanceof FormItemHolder)) {
                    FormItem item = ((FormItemHolder) elements
                            .get(index)).getItem();

                    if (item instanceof ValuedFormItem) {
                        ((ValuedFormItem) item)
                                .registerFormItemValueChangedListener(this);
                    }
                }

                index++;
            }
        }
    }

    private void unregisterValueListeners() {
        if (elements != null) {
            int index = firstIndex;

            while (index <= lastIndex) {
                if ((elements.get(index) instanceof FormItemHolder)) {
                    FormItem item = ((FormItemHolder) elements
                            .get(index)).getItem();

                    if (item instanceof ValuedFormItem) {
                        ((ValuedFormItem) item)
                                .unregisterFormItemValueChangedListener(this);
                    }
                }

                index++;
            }
        }
    }

    /**
     * Only elements of the current page holding this exact item, compared by reference, are
     * revalidated.
     */
    private void validateItem(FormItem item) {
        if (elements != null) {
            int index = firstIndex;

            while (index <= lastIndex) {
                if ((elements.get(index) instanceof FormItemHolder)) {
                    List<ElementValidationError> errors = new ArrayList<ElementValidationError>();
                    FormItemHolder holder = ((FormItemHolder) elements
                            .get(index));

                    if (holder.getItem() == item
                            && holder instanceof DataElement) {
                        ((DataElement) holder).validate(errors);
                    }
                }

                index++;
            }
        }
    }

    /**
     * Saves the focused value first so the latest input is checked, then gathers the errors of
     * every data element on the page and throws them together.
     */
    private void validateItems() {
        this.saveFocusedValue();

        List<ElementValidationError> errors = new ArrayList<ElementValidationError>();

        int index = firstIndex;

        while (index <= lastIndex) {
            if ((elements.get(index) instanceof DataElement)) {
                ((DataElement) elements.get(index)).validate(errors);
            }
            index++;
        }

        if (errors.size() > 0) {
            throw new FormValidationException(errors);
        }
    }

    /**
     * The end event is always sent before the start event.
     */
    private void notifyNavigation() {
        sendEndEvent();
        sendStartEvent();
    }

    /**
     * A child on its first page reports group start; a read-only group whose first page is also
     * its last reports both start and end. Otherwise a single-page history means form start.
     */
    private void sendStartEvent() {
        if (isStartOfGroup()) {
            if (isEndOfGroup()) {

                if (readOnly) {
                    navigationView.notifyStart(StartEvent.StartAndEndOfReadOnlyGroup);
                } else {
                    navigationView.notifyStart(StartEvent.StartOfGroup);
                }
            } else {
                navigationView.notifyStart(StartEvent.StartOfGroup);
            }
        } else if (navigationHistory.isSinglePage()) {
            navigationView.notifyStart(StartEvent.StartOfForm);
        } else {
            navigationView.notifyStart(StartEvent.Navigate);
        }
    }

    /**
     * Checks run from the most specific: group end, then form end, split on read-only, then branch
     * end, else plain navigation.
     */
    private void sendEndEvent() {
        if (isEndOfGroup()) {
            navigationView.notifyEnd(NavigationEvent.EndOfGroup);
        } else if (isEndOfForm()) {
            if (readOnly) {
                navigationView.notifyEnd(NavigationEvent.EndOfReadOnlyForm);
            } else {
                navigationView.notifyEnd(NavigationEvent.EndOfForm);
            }
        } else if (isEndOfBranch()) {
            navigationView.notifyEnd(NavigationEvent.EndOfBranch);
        } else {
            navigationView.notifyEnd(NavigationEvent.Navigate);
        }
    }

    /**
     * Only a page that reached the block end can end the branch, and only when the block's next
     * block is the end marker.
     */
    private boolean isEndOfBranch() {
        if (atBlockEnd) {
            return block.getNextBlockName().equals("[End]");
        } else {
            return false;
        }
    }

    private boolean isEndOfForm() {
        return isEndOfBranch() && branch.isRoot();
    }

    /**
     * The first page is reached when the history holds a single page.
     */
    private boolean isAtFormStart() {
        return navigationHistory.isSinglePage();
    }

    /**
     * Start and end of group apply only to child navigators, which have a parent.
     */
    private boolean isStartOfGroup() {
        return parentNavigator != null && isAtFormStart();
    }

    private boolean isEndOfGroup() {
        return parentNavigator != null && isEndOfForm();
    }

    /**
     * Only a user-initiated close releases the page and marks the navigator closed; otherwise
     * nothing happens.
     */
    protected void close(boolean isUserInitiated) {
        if (isUserInitiated) {
            unregisterValueListeners();
            hideItems();

            if (block != null) {
                block.unregisterNextBlockChangedListener(this);
            }
            closed = true;
        }
    }

    /**
     * Closes only once; later calls do nothing.
     */
    public void dispose() {
        if (!closed) {
            close(true);
        }
    }

    public boolean hasChild() {
        return (childNavigator != null) ? true : false;
    }

    @Override
    public void addItemGroupCompleteListener(ItemGroupCompleteListener listener) {
        groupCompleteListeners.add(listener);
    }

    @Override
    public void removeItemGroupCompleteListener(
            ItemGroupCompleteListener listener) {
        groupCompleteListeners.remove(listener);
    }

    @Override
    public void addItemGroupCancelledListener(ItemGroupCancelListener listener) {
        groupCancelListeners.add(listener);
    }

    @Override
    public void removeItemGroupCancelledListener(
            ItemGroupCancelListener listener) {
        groupCancelListeners.remove(listener);
    }

    /**
     * Searches the current block for a control that handles activity results with the given
     * element id, then searches the child; returns null when neither has one. Only elements that
     * currently hold a control can match, and elementId must be non-null.
     */
    public ActivityResultElement findControl(String elementId) {
        ActivityResultElement result = null;

        for (FormElement element : elements) {
            if (element.getControl() instanceof ActivityResultElement) {
                ActivityResultElement ctrl = (ActivityResultElement) element.getControl();

                if (elementId.equals(ctrl.getElementId())) {
                    result = ctrl;
                    break;
                }
            }
        }

        if (result == null && childNavigator != null) {
            result = childNavigator.findControl(elementId);
        }

        return result;
    }
}
