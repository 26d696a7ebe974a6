/*
 * Keeps one formula live for one host and form. Construction subscribes to every form value the
 * formula references and runs it once; afterwards any value change, collection change or action
 * reruns the whole formula through FormulaRunner on the notifying thread. cleanup2 removes every
 * registration it made. FormulaRunner must be initialised before any instance is built.
 */
package com.renvaro.forms.formula;

import android.util.Log;

import com.renvaro.common.CollectionChangedEvent;
import com.renvaro.common.CollectionChangedListener;
import com.renvaro.forms.events.ActionListener;
import com.renvaro.forms.events.FormItemValueListener;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.GroupHost;
import com.renvaro.forms.structure.ValueSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RuntimeFormula implements CollectionChangedListener, FormItemValueListener, ActionListener {

    private static final String TAG = RuntimeFormula.class.getSimpleName();

    private Formula formula;
    private FormulaHost target;
    private DataContainer form;
    /**
     * Sources this instance registered with, kept so cleanup2 can unregister each of them once.
     */
    private Set<ValueSource> valueSubscriptions = new HashSet<>();
    private Set<GroupHost> groupSubscriptions = new HashSet<>();

    protected RuntimeFormula(Formula formula, FormulaHost target, DataContainer form)
    {
        this.formula = formula;
        this.target = target;
        this.form = form;

        List<ValueSource> referencedItems = FormulaRunner.getInstance().getReferencedItems(formula, form);

        for (ValueSource item : referencedItems)
        {
            this.subscribeValue(item);
        }

        // Runs synchronously, so the host receives its first value before the constructor returns.
        recalculate();
    }

    /**
     * Asks the item whether this listener is already registered, so duplicate references register
     * once.
     */
    public void subscribeValue(ValueSource formItem)
    {
        if (!formItem.formItemValueChangedListenerExists(this))
        {
            formItem.registerFormItemValueChangedListener(this);
            valueSubscriptions.add(formItem);
        }
    }

    /**
     * Registers for both collection and selected-item changes the first time a host is seen.
     */
    public void subscribeGroup(GroupHost host, String property)
    {
        if (!groupSubscriptions.contains(host))
        {
            host.registerCollectionChangedListener(this);
            host.registerSelectedItemChangedListener(this);
            groupSubscriptions.add(host);
        }
    }

    public void subscribeGroup(GroupHost host)
    {
        subscribeGroup(host, host.getName());
    }

    public void recalculate()
    {
        FormulaRunner.getInstance().runFormulas(formula, target, form, this);
    }

    @Override
    public void onCollectionChanged(CollectionChangedEvent e)
    {
        recalculate();
    }

    @Override
    public void onFormItemValueChanged(FormItem source, Object value)
    {
        recalculate();
    }

    @Override
    public void onAction()
    {
        recalculate();
    }

    public void cleanup2()
    {
        Log.i(TAG, "RuntimeFormula::cleanup() on " + this.hashCode() + "; due to remove " + groupSubscriptions.size() + " group and " + valueSubscriptions.size() + " value subscriptions");

        for (GroupHost groupHost : groupSubscriptions)
        {
            groupHost.unregisterCollectionChangedListener(this);
            groupHost.unregisterSelectedItemChangedListener(this);
        }

        for (ValueSource formItem : valueSubscriptions)
        {
            formItem.unregisterFormItemValueChangedListener(this);
        }

        // Clearing the sets makes a second call unregister nothing.
        groupSubscriptions.clear();
        valueSubscriptions.clear();
    }
}
