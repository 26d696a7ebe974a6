/*
 * Evaluates a formula definition against a form and pushes the chosen value onto a host object. A
 * run sends each calculation's script to the shared ValueListener one at a time and blocks until
 * the callback stores its parsed result by name. It then turns each named comparison into a
 * boolean, and applies the value of the first summary rule whose expression holds, through a
 * reflected setter on the host. getReferencedItems walks the same definition without evaluating
 * it, to list the form values a caller should watch. initialise must run before getInstance.
 */
package com.renvaro.forms.formula;

import android.util.Log;

import com.renvaro.common.StringUtils;
import com.renvaro.forms.evaluator.ExpressionEvaluator;
import com.renvaro.forms.javascript.EvaluationContext;
import com.renvaro.forms.javascript.ValueListener;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ValueSource;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.jeval.EvaluationException;

public class FormulaRunner
{
    private static final String TAG = FormulaRunner.class.getSimpleName();

    private static FormulaRunner instance;

    public static void initialise(ValueListener engine)
    {
        instance = new FormulaRunner(engine);
    }

    /**
     * Throws IllegalAccessError until initialise has run, so RuntimeFormula construction depends
     * on that order.
     */
    public static FormulaRunner getInstance()
    {
        if (instance == null)
        {
            throw new IllegalAccessError("No formula runner created yet");
        }
        else
        {
            return instance;
        }
    }


    private ValueListener engine;

    private FormulaRunner(ValueListener engine)
    {
        this.engine = engine;
    }

    /**
     * Blocks the caller until every calculation has reported back and the summaries are applied; a
     * fresh instance per call keeps results and the current calculation separate between runs.
     */
    public void runFormulas(Formula formula, FormulaHost host, DataContainer data, RuntimeFormula runtime)
    {
        // wrap in private instance class
        new FormulaRunnerInstance(formula, host, data, runtime).run();
    }

    /**
     * Holds the state of one run and is also the callback given to the engine; its monitor is the
     * handshake between run, which waits, and onResult, which stores a result and notifies.
     */
    private class FormulaRunnerInstance implements CalculationCallback
    {
        /**
         * Parsed calculation results keyed by calculation name, read later by comparisons and
         * Calculation summary values; a failed calculation is stored as null.
         */
        private Map<String, ValueSource> results = new HashMap<>();

        private Formula definition;
        private FormulaHost target;
        private DataContainer form;
        private RuntimeFormula listener;

        private EvaluationContext context;
        private List<Formula2> pending;
        private Formula2 currentFormula;

        private FormulaRunnerInstance(Formula definition, FormulaHost target, DataContainer form, RuntimeFormula listener)
        {
            this.definition = definition;
            this.target = target;
            this.form = form;
            this.listener = listener;
        }

        public void run()
        {
            this.context = new EvaluationContext(form, listener);

            // Calculations are processed strictly in list order, because each one waits for its
            // own result before the next is started.
            pending = new ArrayList<>(definition.getCalculations());

            for (Formula2 formula2 : pending)
            {
                // wait for the result to be calculated
                synchronized (this) {
                    this.currentFormula = formula2;
                    // The third argument is the negation of the expression's deferred flag;
                    // passing this makes onResult store the result under currentFormula.
                    engine.evaluateFormulaScript(context, formula2.findJavaScriptExpression().getExpression(), !formula2.findJavaScriptExpression().isDeferred(), this);
                    AppLog.log(LogLevel.Trace, "FormulaRunnerInstance wait() " + formula2.findJavaScriptExpression().getExpression());
                    try {
                        // wait releases this monitor, so onResult can take it and notify; an
                        // interrupt ends the wait and the loop goes on to the next calculation.
                        this.wait();
                    } catch (InterruptedException ex) { }
                }
            }

            // A comparison that throws is logged and left out of this map, so its name stays
            // unreplaced in summary expressions.
            Map<String, Boolean> comparisons = new HashMap<>();
            for (Comparison comparison : definition.getConditions())
            {
                try
                {
                    boolean result = evaluateComparison(comparison, form, results);
                    comparisons.put(comparison.getName(), result);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Formula exception evaluating condition", e);
                }
            }

            boolean finished = false;
            // Rules are tried in list order and only the first satisfied one is applied; if
            // evaluating or applying a rule throws, finished stays false and the next rule is
            // tried.
            for (SummaryRule summaryRule : definition.getSummaries())
            {
                try
                {
                    boolean result = evaluateSummaryCondition(summaryRule, form, comparisons);
                    if (result)
                    {
                        applyOperandToTarget(summaryRule.getValue(), target, form, definition, results);
                        finished = true;
                        break;
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Formula exception setting summary", e);
                }
            }

            if (!finished)
            {
                Log.e(TAG, "Reached unexpected point with no satisfied summary");
            }
        }

        /**
         * A null result, or one that cannot be parsed for the calculation's value type, is stored
         * as null, so later comparisons see a missing value and the run does not stop.
         */
        @Override
        public void onResult(String result) {
            FormulaValue value = null;
            if (result != null)
            {
                try {
                    value = FormulaValue.parseValue(currentFormula.getValueType(), result);
                } catch (Exception e) {
                    Log.e(TAG, "Formula exception evaluating calculation", e);
                }
            }

            if (value == null) {
                Log.e(TAG, "Formula returned null when evaluating calculation");
            }

            results.put(currentFormula.getName(), value);

            AppLog.log(LogLevel.Trace, "FormulaRunnerInstance notify() " + currentFormula.findJavaScriptExpression().getExpression());
            // Must lock the same object run waits on so the notify reaches it.
            synchronized (this) {
                this.notify();
            }
        }
    }

    public interface CalculationCallback {
        void onResult(String result);
    }

    /**
     * Gathers the bracketed references in each calculation script, the items and calculations used
     * by each comparison, and form items used as summary values. The same item can appear more
     * than once; RuntimeFormula.subscribeValue registers it only once.
     */
    public List<ValueSource> getReferencedItems(Formula formula, DataContainer form)
    {
        List<ValueSource> referencedItems = new ArrayList<>();

        for (Formula2 formula2 : formula.getCalculations())
        {
            referencedItems.addAll(getFormulaItems(formula2, form));
        }

        for (Comparison comparison : formula.getConditions())
        {
            referencedItems.addAll(getComparisonItems(comparison, formula, form));
        }

        for (SummaryRule summaryRule : formula.getSummaries())
        {
            ValueSource item = getSummaryItem(summaryRule, formula, form);
            if (item != null)
            {
                referencedItems.add(item);
            }
        }

        return referencedItems;
    }

    /**
     * Calculation operands come from this run's results and are null if that calculation failed or
     * the name is unknown; FormItem operands are the live form item; a right-hand constant is
     * parsed with the comparison's value type, so "5" under Integer becomes an Integer 5.
     */
    private boolean evaluateComparison(Comparison comparison, DataContainer form, Map<String, ValueSource> results) {

        ValueSource leftValue = null;
        ComparisonOperand leftOperand = comparison.getLeftOperand();
        switch (leftOperand.getType())
        {
            case Calculation:
                leftValue = results.get(leftOperand.getValue());
                break;
            case FormItem:
                leftValue = (ValueSource) findFormItem(leftOperand.getValue(), form);
                break;
            // Tests whether the item is set rather than its value: the left side becomes Boolean
            // true or false from hasValue.
            case FormItemValueCheck:
                ValueSource item = (ValueSource) findFormItem(leftOperand.getValue(), form);

                boolean isSet = hasValue(item);
                leftValue = new FormulaValue<>(isSet);

                break;
            default:
                throw new IllegalArgumentException("Invalid operand type");
        }

        ValueSource rightValue = null;
        RightOperand rightOperand = comparison.getRightOperand();
        switch (rightOperand.getType())
        {
            case Calculation:
                rightValue = results.get(rightOperand.getValue());
                break;
            case FormItem:
                rightValue = (ValueSource) findFormItem(rightOperand.getValue(), form);
                break;
            case Constant:
                rightValue = FormulaValue.parseValue(comparison.getValueType(), rightOperand.getValue());
                break;
            default:
                throw new IllegalArgumentException("Invalid operand type");
        }

        return comparison.getOperator().evaluate(leftValue, rightValue);
    }

    /**
     * Final rules always hold. Otherwise each comparison name is replaced as a whole word by its
     * outcome before evaluation: with A true and B2 false, "A && B2" becomes "true && false", and
     * a comparison named B leaves B2 alone because of the lookarounds.
     */
    private boolean evaluateSummaryCondition(SummaryRule summaryRule, DataContainer form, Map<String, Boolean> comparisons)
    {
        if (summaryRule.isFinal())
        {
            return true;
        }
        else
        {
            // substitute each comparison's result into the boolean expression
            String expression = " " + summaryRule.getExpression() + " ";
            for (Map.Entry<String, Boolean> comparison : comparisons.entrySet())
            {
                // Pattern.quote makes names containing regex characters match literally; the
                // replacement is only true or false, so it needs no escaping.
                expression = expression.replaceAll("(?<!\\w)" + Pattern.quote(comparison.getKey()) + "(?!\\w)", " " + Boolean.toString(comparison.getValue()) + " ");
            }

            expression = expression.trim();

            try
            {
                return ExpressionEvaluator.getInstance().evaluate(expression);
            }
            catch (EvaluationException e)
            {
                throw new IllegalArgumentException("Problem parsing boolean string: " + expression, e);
            }
        }
    }

    /**
     * NoValue leaves the host unchanged, and a null value, such as a failed calculation or an
     * unknown form item, skips the setter without error.
     */
    private void applyOperandToTarget(Operand operand, FormulaHost target, DataContainer form, Formula formula, Map<String, ValueSource> values)
    {
        ValueSource value = null;
        String methodName = null;

        switch (operand.getType())
        {
            case Calculation:
                value = values.get(operand.getValue());
                break;
            case FormItem:
                value = (ValueSource) findFormItem(operand.getValue(), form);
                break;
            case Constant:
                value = FormulaValue.parseValue(formula.getValueType(), operand.getValue());
                break;
            case NoValue:
                return;
            default:
                throw new IllegalArgumentException("Invalid operand type");
        }

        if (value != null)
        {
            // getMethod matches parameter types exactly: a Boolean value declares boolean.class
            // and needs setX(boolean), while Decimal and Integer values declare Double.class and
            // Integer.class and need boxed parameters.
            Class<?> clazz = value.getValueType();

            try
            {
                String target2 = formula.getPropertyName();

                // A leading Is followed by a capital is dropped, so IsVisible gives setVisible,
                // while Issue stays and gives setIssue.
                if (target2.matches("^(Is)[A-Z]+.*"))
                {
                    target2 = target2.substring(2);
                }

                methodName = "set" + target2;

                Method method = target.getClass().getMethod(methodName, clazz);
                // Reflection unboxes the value for primitive parameters; any failure is rethrown
                // as IllegalArgumentException, which run logs before trying the next rule.
                method.invoke(target, value.getValueObject());
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
                throw new IllegalArgumentException("Setting value failed because no method " + methodName + " on class " + target.getClass().getName(), e);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new IllegalArgumentException("Setting value failed", e);
            }
        }
    }

    /**
     * Null and blank strings count as unset; any other object counts as set, including zero
     * numbers and false.
     */
    private static boolean hasValue(ValueSource item)
    {
        Object value  = item.getValueObject();
        if (value == null)
        {
            return false;
        }
        else
        {
            if (value instanceof String && StringUtils.isBlank(value.toString()))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Mirrors evaluateComparison for dependency discovery: a Calculation operand adds the
     * references in that calculation's script, FormItem and FormItemValueCheck add the item
     * itself, and constants add nothing. Unknown calculation names throw here, when dependencies
     * are collected.
     */
    private List<ValueSource> getComparisonItems(Comparison comparison, Formula formula, DataContainer form)
    {
        List<ValueSource> items = new ArrayList<>();

        ComparisonOperand leftOperand = comparison.getLeftOperand();
        switch (leftOperand.getType())
        {
            case Calculation:
                Formula2 formula2 = formula.findCalculation(leftOperand.getValue());
                if (formula2 != null)
                {
                    items.addAll(getFormulaItems(formula2, form));
                }
                else
                {
                    throw new IllegalArgumentException("Unknown calculation of name " + leftOperand.getValue());
                }
                break;
            case FormItem:
            case FormItemValueCheck:
                items.add((ValueSource) findFormItem(leftOperand.getValue(), form));
                break;
            default:
                throw new IllegalArgumentException("Invalid operand type");
        }

        RightOperand rightOperand = comparison.getRightOperand();
        switch (rightOperand.getType())
        {
            case Calculation:
                Formula2 formula2 = formula.findCalculation(rightOperand.getValue());
                if (formula2 != null)
                {
                    items.addAll(getFormulaItems(formula2, form));
                }
                else
                {
                    throw new IllegalArgumentException("Unknown calculation of name " + rightOperand.getValue());
                }
                break;
            case FormItem:
                items.add((ValueSource) findFormItem(rightOperand.getValue(), form));
                break;
            case Constant:
                break;
            default:
                throw new IllegalArgumentException("Invalid operand type");
        }

        return items;
    }

    /**
     * Only a FormItem summary value is watched; other operand types give null, which
     * getReferencedItems drops.
     */
    private ValueSource getSummaryItem(SummaryRule summaryRule, Formula formula, DataContainer form)
    {
        if (summaryRule.getValue().getType() == Operand.OperandType.FormItem)
        {
            return (ValueSource)findFormItem(summaryRule.getValue().getValue(), form);
        }
        else
        {
            return null;
        }
    }

    /**
     * The non-greedy pattern splits "[A] + [^.B]" into A and ^.B. Unresolved names are logged and
     * skipped; a found item that carries no value throws.
     */
    private List<ValueSource> getFormulaItems(Formula2 formula, DataContainer form)
    {
        List<ValueSource> items = new ArrayList<>();

        Pattern regex = Pattern.compile("\\[(.+?)\\]");
        Matcher matcher = regex.matcher(formula.findJavaScriptExpression().getExpression());

        while (matcher.find())
        {
            String reference = matcher.group(1);
            FormItem item = findFormItem(reference, form);
            if (item == null)
            {
                AppLog.log(LogLevel.Warning, "Unsatisfied reference in formula - item not found for name " + reference);
            }
            else if (item instanceof ValueSource)
            {
                items.add((ValueSource) item);
            }
            else
            {
                throw new IllegalArgumentException("Cannot get value - item not of valued type, is: " + item.getClass());
            }
        }

        return items;
    }

    /**
     * A plain name is looked up in the form. With one dot, the prefix ^ means the parent container
     * and any other prefix is ignored. More than one dot, or "A.", which split reduces to one
     * element, gives null.
     */
    public static FormItem findFormItem(String reference, DataContainer form)
    {
        FormItem value = null;

        if (!reference.contains("."))
        {
            value = form.getFormItem(reference);
        }
        else
        {
            String[] split = reference.split("\\.");
            if (split.length != 2)
            {
                value = null;
            }
            else
            {
                String name = split[0];
                String item = split[1];

                if ("^".equals(name))
                {
                    value = form.getParent().getFormItem(item);
                }
                else
                {
                    value = form.getFormItem(item);
                }
            }
        }

        return value;
    }
}
