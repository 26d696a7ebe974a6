/*
 * Runs form formulas in a hidden WebView whose page holds the bundled scripts plus wrapper
 * functions that call a Java bridge. A formula first has its bracketed item references replaced by
 * JavaScript literals. It is then queued and run one at a time through a javascript: URL. The
 * result or error comes back through the bridge. It is handed to the request's callback on a new
 * thread, and the next queued request is started. The busy flag and the queue are guarded by the
 * queue's monitor. The context and callback fields hold the running request's values, and the
 * bridge methods read them while its script runs.
 */
package com.renvaro.forms.javascript;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renvaro.common.FileUtils;
import com.renvaro.business.forms.NameValuePair;
import com.renvaro.business.forms.datasources.DataListSource;
import com.renvaro.forms.formula.FormItemFormatter;
import com.renvaro.forms.formula.FormulaRunner;
import com.renvaro.forms.formitems.DateFormItem;
import com.renvaro.forms.formitems.DateTimeFormItem;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.formitems.TimeFormItem;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.GroupHost;
import com.renvaro.forms.structure.ItemGroup;
import com.renvaro.forms.structure.ValueSource;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class WebViewFormulaEvaluator implements ValueListener {
    private static final String logTag = WebViewFormulaEvaluator.class.getSimpleName();

    private ScriptHost host;
    private WebView webView;
    private ScriptFileLoader scriptLoader;
    private EvaluationContext context;
    private FormulaRunner.CalculationCallback callback;

    /**
     * ready and failed are set only by the constructor; waitForReady polls them.
     */
    private boolean ready = false;
    private boolean failed = false;
    private final Object lock = new Object();
    private Queue<EvaluationRequest> pendingRequests = new LinkedList<>();
    /**
     * Starts true, so requests submitted before the page has loaded wait in the queue until
     * onPageFinished takes the first one.
     */
    private boolean busy = true;
    /**
     * Kept only so that a console error toast can show the script that was running.
     */
    private String lastScript = "";

    public WebViewFormulaEvaluator(final ScriptHost host) {
        synchronized (lock) {
            try {

                this.host = host;
                scriptLoader = new ScriptFileLoader(host.getContext());

                // Create the Javascript WebView.
                webView = new WebView(host.getContext());
                // The view is never attached or drawn; it exists only to run JavaScript.
                webView.setWillNotDraw(true);


                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");
                // Registers the bridge under the name JavascriptEvaluator, which every wrapper
                // function below calls.
                webView.addJavascriptInterface(new JavascriptBridge(), "JavascriptEvaluator");
                webView.setWebChromeClient(new ConsoleMessageClient());

                StringBuilder builder = new StringBuilder();
                builder.append("<script>");
                // Scripts are joined in the order listFiles returned them, and File.listFiles
                // guarantees no order, so the scripts should not depend on one another's load
                // order.
                for (File script : scriptLoader.getScriptFiles()) {
                    try {
                        builder.append(FileUtils.readText(script));
                    } catch (IOException e) {
                        // unreadable script files are skipped
                    }
                }
                // Each wrapper gives formula authors a short global name that forwards to the
                // matching bridge method.
                builder.append("function GetUserProperty(propertyName) { return JavascriptEvaluator.getUserProperty(propertyName); }\n");
                builder.append("function GetSharedStorageValue(key) { return JavascriptEvaluator.getSharedStorageValue(key); }\n");
                builder.append("function GetTranslatedValue(originalValue) { return JavascriptEvaluator.getTranslatedValue(originalValue); }\n");
                builder.append("function UserName() { return JavascriptEvaluator.getUserName(); }\n");
                builder.append("function UserDisplayName() { return JavascriptEvaluator.getUserDisplayName(); }\n");
                builder.append("function Sum(groupName, fieldName) { return JavascriptEvaluator.getSumOfGroup(groupName, fieldName); }\n");
                builder.append("function Min(groupName, fieldName) { return JavascriptEvaluator.getMinOfGroup(groupName, fieldName); }\n");
                builder.append("function Max(groupName, fieldName) { return JavascriptEvaluator.getMaxOfGroup(groupName, fieldName); }\n");
                builder.append("function Mean(groupName, fieldName) { return JavascriptEvaluator.getMeanOfGroup(groupName, fieldName); }\n");
                builder.append("function GetSelectedItemValue(groupName, fieldName) { return JavascriptEvaluator.getSelectedItemInGroup(groupName, fieldName); }\n");
                builder.append("function GetItemValueFromGroup(groupFormItemName, returnChildItemName, compareChildItemName, compareParentItemName) { return JavascriptEvaluator.getItemValueFromGroup(groupFormItemName, returnChildItemName, compareChildItemName, compareParentItemName); }\n");
                builder.append("function GetNameFromListValue(dataListFilename, value) { return JavascriptEvaluator.getNameFromListValue(dataListFilename, value); }\n");
                builder.append("function Count(groupName) { return JavascriptEvaluator.getGroupCount(groupName); }\n");
                builder.append("function GetValueFromTimeFormItem(itemName) { return JavascriptEvaluator.getValueFromTimeFormItem(itemName); }\n");
                builder.append("function ApplicationName() { return JavascriptEvaluator.applicationName(); }\n");
                builder.append("function ApplicationVersion() { return JavascriptEvaluator.applicationVersion(); }\n");
                builder.append("function DeviceName() { return JavascriptEvaluator.deviceName(); }\n");
                builder.append("function OsName() { return JavascriptEvaluator.osName(); }\n");
                builder.append("function OsVersion() { return JavascriptEvaluator.osVersion(); }\n");
                builder.append("function PackageName() { return JavascriptEvaluator.packageName(); }\n");
                builder.append("function EnvironmentName() { return JavascriptEvaluator.environmentName(); }\n");
                builder.append("function IsSupported(capability) { return JavascriptEvaluator.isSupported(capability); }\n");
                builder.append("</script>");
                String html = builder.toString();
                // Base64 carries the page inside the data URL without escaping characters such as
                // % or #, which would otherwise be read as URL syntax.
                final String encoded = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);

                // WebView calls must run on the main thread, so the client setup and page load are
                // posted there while the constructor returns at once.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                AppLog.log(LogLevel.Warning, String.format("Page loaded"));
                                // Page load is the first point at which scripts can run: it starts
                                // the oldest queued request or clears busy if none is waiting.
                                synchronized (pendingRequests) {
                                    if (pendingRequests.size() > 0) {
                                        runScript(pendingRequests.poll());
                                    } else {
                                        busy = false;
                                    }
                                }
                                super.onPageFinished(view, url);
                            }
                        });
                        webView.loadUrl("data:text/html;charset=utf-8;base64," + encoded);
                    }
                });

                // Set as soon as the load is posted, not when the page finishes. Requests made in
                // between are queued because busy is still true.
                ready = true;
            } catch (Exception e) {
                // Any exception during setup marks the evaluator as failed, and no page is loaded.
                ready = false;
                failed = true;
            }
        }
    }

    /**
     * Polls every 200 ms, swallowing interrupts. Because the constructor sets ready or failed
     * before it returns, the loop ends at once on a constructed evaluator, and the result says
     * whether setup threw.
     */
    public boolean waitForReady() {
        while (!ready && !failed) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ready;
    }

    @Override
    public void evaluateFormulaScript(EvaluationContext context, String script, boolean reallyScript, FormulaRunner.CalculationCallback callback) {
        // Rejects calls from the main thread with IllegalStateException; the script itself is
        // posted to that thread later.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot call JavascriptEvaluator.evaluateFormulaScript() from UI thread");
        }

        // References are substituted before wrapping, so the literals end up inside the function
        // body.
        script = expandItemReferences(context, script);

        if (reallyScript) {
            script = script.trim();
        } else {
            // A non-script formula is treated as a function body. Example: "return [A] + 1" with A
            // holding 5 becomes "(function() { return 5 + 1 })()", which evaluates to 6.
            script = "(function() { " + script + " })()";
        }

        submit(new EvaluationRequest(script, context, callback));
    }

    private String expandItemReferences(EvaluationContext context, String script) {
        // The non-greedy group means "[A] + [B]" matches "[A]" and "[B]" separately instead of one
        // match spanning both; names cannot contain ']'.
        Matcher nameFinder = Pattern.compile("\\[(.+?)\\]").matcher(script);
        while (nameFinder.find()) {
            String itemName = nameFinder.group(1);
            FormItem item = FormulaRunner.findFormItem(itemName, context.getFormStructure());
            if (item == null) {
                AppLog.log(LogLevel.Warning, "Cannot get value - item not found for name " + itemName);
            } else {
                String value = valueToScriptLiteral(item);
                if (value != null) {
                    // replace swaps every copy of the matched text, while the matcher keeps
                    // scanning the original string; later matches of the same name find nothing
                    // left to replace. An unknown item leaves its bracketed text in the script.
                    script = script.replace(nameFinder.group(0), value);
                }
            }
        }
        return script;
    }
    /**
     * Turns an item's value into a JavaScript literal. An empty numeric item becomes unquoted 0,
     * and any other empty item becomes ''. Numbers are unquoted: decimal 2.5 gives 2.5 and integer
     * 7 gives 7. Dates and times become new Date('...') expressions. Everything else is its
     * toString, escaped and single-quoted, so it's becomes 'it\'s'.
     */
    private String valueToScriptLiteral(FormItem item) {
        String value;
        boolean quote = true;

        if (!(item instanceof ValueSource)) {
            // A reference to an item that holds no value throws, and the exception leaves
            // evaluateFormulaScript before anything is queued.
            throw new IllegalArgumentException("Cannot get value - item not of valued type, is: " + item.getClass());
        }

        ValueSource valuedItem = (ValueSource) item;

        if (valuedItem.getValueObject() == null) {
            if (item instanceof DecimalFormItem || item instanceof IntegerFormItem) {
                value = "0";
                quote = false;
            } else {
                value = "";
            }
        } else {
            if (item instanceof DecimalFormItem || item instanceof IntegerFormItem) {
                if (item instanceof DecimalFormItem) {
                    value = Double.toString(((DecimalFormItem)item).getValue().doubleValue());
                } else if (item instanceof IntegerFormItem) {
                    value = Integer.toString(((IntegerFormItem)item).getValue());
                } else {
                    quote = false;
                    value = "0";
                }

                quote = false;
            } else if (item instanceof TimeFormItem || item instanceof DateTimeFormItem || item instanceof DateFormItem) {
                Object rawValue = valuedItem.getValueObject();

                if (rawValue instanceof DateTime) {
                    // The pattern prints local date-time with a numeric zone offset without a
                    // colon, such as +0100.
                    value = "new Date('" + org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").print((DateTime) rawValue) +"')" ;
                } else if(rawValue instanceof LocalTime) {
                    // A bare time is placed on today's date in the default time zone before it is
                    // formatted the same way.
                    value = "new Date('" + org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").print(((LocalTime) rawValue).toDateTimeToday()) +"')" ;
                } else {
                    value = "new Date('" + valuedItem.getValueObject().toString() +"')" ;
                }
                quote = false;
            } else {
                value = valuedItem.getValueObject().toString();
            }
        }

        if (quote) {
            value = "'" + StringEscapeUtils.escapeJavaScript(value) + "'";
        }

        Log.v(logTag, "Form item " + item.getName() + " had value " + value + "; will be sub'd into expression");
        return value;
    }

    /**
     * One queued evaluation: the final script and the context and callback to install when it
     * runs.
     */
    private class EvaluationRequest {
        private String script;
        private EvaluationContext context;
        private FormulaRunner.CalculationCallback callback;

        private EvaluationRequest(String script, EvaluationContext context, FormulaRunner.CalculationCallback callback) {
            this.script = script;
            this.context = context;
            this.callback = callback;
        }
    }

    /**
     * At most one script is in flight. If idle, it marks busy and runs now; otherwise the request
     * waits in FIFO order. busy is cleared only when a finished request finds the queue empty.
     */
    private void submit(EvaluationRequest request) {
        synchronized (pendingRequests) {
            if (!busy) {
                busy = true;
                runScript(request);
            } else {
                pendingRequests.add(request);
            }
        }
    }

    private void runScript(final EvaluationRequest request) {
        // These fields are overwritten only when the previous request has completed, because every
        // caller holds the queue's monitor and runs this only when nothing is in flight.
        context = request.context;
        callback = request.callback;
        lastScript = request.script;

        // Wraps the script so every outcome reports back. undefined is sent as the text
        // 'undefined', a valid Date and any other value are sent through toString, and anything
        // thrown goes to returnErrorToJava. A script yielding null fails at toString and reaches
        // the error path, so its callback gets null.
        StringBuilder builder = new StringBuilder();
        builder.append("try { ");
        builder.append("var result = " + request.script + "; ");
        builder.append("if (result === undefined) { ");
        builder.append("JavascriptEvaluator.returnResultToJava('undefined');");
        builder.append(" } else if (result instanceof Date && !isNaN(result)) { ");
        builder.append("JavascriptEvaluator.returnResultToJava(result.toString(\"yyyy/MM/dd HH:mm:ss\"));");
        builder.append(" } else { ");
        builder.append("JavascriptEvaluator.returnResultToJava(result.toString());");
        builder.append(" }");
        builder.append(" } catch (e) { ");
        builder.append("JavascriptEvaluator.returnErrorToJava(e.message);");
        builder.append(" }");

        AppLog.log(LogLevel.Trace, "Preparing JavaScript: " + request.script );

        // A javascript: URL runs against the loaded page; it must be issued on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppLog.log(LogLevel.Trace, "Sending JavaScript: " + request.script );
                webView.loadUrl("javascript:" + builder.toString());
            }
        });
    }

    /**
     * Methods called from page JavaScript. Android runs these on a WebView background thread, not
     * the main thread.
     */
    private class JavascriptBridge {
        @JavascriptInterface
        public void returnResultToJava(final String result) {
            AppLog.log(LogLevel.Trace, "JavaScript result: " + result);
            // The callback is captured before the queue is drained, because runScript for the next
            // request overwrites the field.
            final FormulaRunner.CalculationCallback callback = WebViewFormulaEvaluator.this.callback;
            // The callback runs on its own thread, so slow handling does not hold up the bridge or
            // the next script.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            }).start();
            synchronized (pendingRequests) {
                if (pendingRequests.size() > 0) {
                    runScript(pendingRequests.poll());
                } else {
                    busy = false;
                }
            }
        }

        @JavascriptInterface
        public void returnErrorToJava(final String error) {
            AppLog.log(LogLevel.Warning, "JavaScript error: " + error);
            // An error completes the request like a result, but the callback receives null.
            final FormulaRunner.CalculationCallback callback = WebViewFormulaEvaluator.this.callback;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(null);
                }
            }).start();
            synchronized (pendingRequests) {
                if (pendingRequests.size() > 0) {
                    runScript(pendingRequests.poll());
                } else {
                    busy = false;
                }
            }

        }

        @JavascriptInterface
        public String getUserProperty(String propertyName) {
            Log.v(logTag, "getUserProperty() called, prop name " + propertyName );
            // Resolution of the property name is left entirely to the host's resolver.
            return host.getResolver().resolve(propertyName);
        }

        @JavascriptInterface
        public String getSharedStorageValue(String key) {
            Log.v(logTag, "getSharedStorageValue() called; with key " + key );

            return "SharedValue";
        }

        @JavascriptInterface
        public String getUserName() {
            Log.v(logTag, "getUserName() called" );

            return host.getSource().getName();
        }

        @JavascriptInterface
        public String getUserDisplayName() {
            Log.v(logTag, "getUserDisplayName() called" );

            return host.getSource().getUserDisplayName();
        }

        /**
         * Adds the field across every row of the group; example rows 2 and 3.5 give 5.5. A missing
         * or non-group name throws from findGroupItem, and a group with no rows throws
         * NoValueAvailableException.
         */
        @JavascriptInterface
        public double getSumOfGroup(String groupName, String fieldName)
                throws NoValueAvailableException {

            Log.v(logTag, "getSumOfGroup() called, group " + groupName + " and field " + fieldName);
            double result = 0;
            GroupFormItem item = findGroupItem(groupName);

            if (item != null) {
                context.getFormState().subscribeGroup(item);
            }

            if (item == null || item.getItemGroupCount() == 0) {
                throw new NoValueAvailableException();
            }

            for (ItemGroup group : item.getItemGroups()) {
                result += numericItemValue(group, fieldName);
            }
            return result;
        }

        @JavascriptInterface
        public double getMinOfGroup(String groupName, String fieldName) throws NoValueAvailableException {
            Log.v(logTag, "getMinOfGroup() called, group " + groupName + " and field " + fieldName);
            // Starting at Double.MAX_VALUE lets the first row's value replace it; rows 4 and 1
            // give 1.
            double result = Double.MAX_VALUE;
            GroupFormItem item = findGroupItem(groupName);

            if (item != null) {
                context.getFormState().subscribeGroup(item);
            }

            if (item == null || item.getItemGroupCount() == 0) {
                throw new NoValueAvailableException();
            }

            for (ItemGroup group : item.getItemGroups()) {
                result = Math.min(result, numericItemValue(group, fieldName));
            }
            return result;
        }

        @JavascriptInterface
        public double getMaxOfGroup(String groupName, String fieldName) throws NoValueAvailableException {
            Log.v(logTag, "getMaxOfGroup() called, group " + groupName + " and field " + fieldName);
            // -Double.MAX_VALUE is the most negative double; Double.MIN_VALUE would be the
            // smallest positive one and would wrongly beat negative rows.
            double result = -Double.MAX_VALUE;
            GroupFormItem item = findGroupItem(groupName);

            if (item != null) {
                context.getFormState().subscribeGroup(item);
            }

            if (item == null || item.getItemGroupCount() == 0) {
                throw new NoValueAvailableException();
            }

            for (ItemGroup group : item.getItemGroups()) {
                result = Math.max(result, numericItemValue(group, fieldName));
            }
            return result;
        }


        @JavascriptInterface
        public double getMeanOfGroup(String groupName, String fieldName) throws NoValueAvailableException {
            Log.v(logTag, "getMeanOfGroup() called, group " + groupName + " and field " + fieldName);
            double sum = 0;
            int count = 0;
            GroupFormItem item = findGroupItem(groupName);

            if (item != null) {
                context.getFormState().subscribeGroup(item);
            }

            if (item == null || item.getItemGroupCount() == 0) {
                throw new NoValueAvailableException();
            }

            for (ItemGroup group : item.getItemGroups()) {
                sum += numericItemValue(group, fieldName);
                count++;
            }
            // count is at least 1 here because empty groups threw above; rows 2 and 5 give 3.5.
            return sum / count;
        }

        @JavascriptInterface
        public String getSelectedItemInGroup(String groupName, String fieldName) {
            Log.v(logTag, "getSelectedItemInGroup() called, group " + groupName + " and field " + fieldName);
            String result;

            GroupFormItem item = findGroupItem(groupName);
            ItemGroup selectedItem = item.getSelectedItem();

            if (item != null) {
                context.getFormState().subscribeGroup(item);
            }

            // No selected row gives an empty string; otherwise the row's field is returned in its
            // formatted form.
            if (selectedItem == null ){
                result = "";
            } else {
                FormItem subItem = selectedItem.getFormItem(fieldName);

                if (!(subItem instanceof ValueSource)) {
                    throw new IllegalArgumentException("Item is not valued");
                }

                result = FormItemFormatter.format((ValueSource)subItem);
            }

            return result;
        }

        @JavascriptInterface
        public String getItemValueFromGroup(String groupFormItemName, String returnChildItemName, String compareChildItemName, String compareParentItemName ) {
            // Looks up another group and returns a field from its first row whose compare field
            // equals the given item's value; no match gives an empty string. Example: rows with
            // codes A and B and a parent value of B return the field from the second row.
            GroupHost parent;
            // The group is looked up in the current structure when it is a leaf, otherwise in its
            // parent.
            if (context.getFormStructure().isLeaf()) {
                parent = (GroupHost)(context.getFormStructure().getFormItem(groupFormItemName));

            } else {
                parent = (GroupHost)(context.getFormStructure().getParent().getFormItem(groupFormItemName));
            }
            if (parent != null) context.getFormState().subscribeGroup(parent);

            FormItem parentItem = context.getFormStructure().getFormItem(compareParentItemName);
            if (parentItem == null || !(parentItem instanceof ValueSource)) {
                throw new IllegalArgumentException(String.format("Cannot find the group form item named '%1$s'", compareParentItemName));
            }
            context.getFormState().subscribeValue((ValueSource) parentItem);

            String result = "";
            for (ItemGroup itemGroup : parent.getItemGroups()) {
                FormItem child = itemGroup.getFormItem(compareChildItemName);
                if (child == null || !(child instanceof ValueSource)) {
                    throw new IllegalArgumentException(String.format("Cannot find form item '%1$s' in group '%2$s'", compareChildItemName, groupFormItemName));
                }
                // Every compared child is subscribed, so every row checked before a match is
                // recorded too.
                context.getFormState().subscribeValue((ValueSource) child);

                if (((ValueSource)child).isValueEqualTo((ValueSource)parentItem)) {
                    child = itemGroup.getFormItem(returnChildItemName);
                    if (child == null || !(child instanceof ValueSource)) {
                        throw new IllegalArgumentException(String.format("Cannot find form item '%1$s' in group '%2$s'", returnChildItemName, groupFormItemName));
                    }
                    context.getFormState().subscribeValue((ValueSource) child);
                    result = FormItemFormatter.format((ValueSource) child);
                    break;
                }
            }

            return result;
        }

        @JavascriptInterface
        public String getNameFromListValue(String dataListFilename, String value) {
            Log.v(logTag, "getNameFromListValue() called, file " + dataListFilename + " and value " + value);

            // A new source is built for each call; a match returns the pair's key, and no match
            // returns an empty string.
            DataListSource dataListSource = new DataListSource(dataListFilename);
            NameValuePair item = dataListSource.findItem(value);

            if (item == null) {
                return "";
            } else {
                return item.getKey();
            }
        }

        @JavascriptInterface
        public int getGroupCount(String groupName) {
            Log.v(logTag, "getGroupCount() called, group " + groupName);
            GroupFormItem item = findGroupItem(groupName);
            if(item == null) {
                throw new IllegalArgumentException("No such group item of name: " + groupName);
            }

            context.getFormState().subscribeGroup(item);

            // Zero rows is a valid count here, unlike the aggregates, which throw on an empty
            // group.
            return item.getItemGroupCount();
        }

        /**
         * Throws for a missing or non-group name, so callers get either a group item or an
         * exception, and it subscribes the group before returning it.
         */
        private GroupFormItem findGroupItem(String groupName){
            FormItem item = context.getFormStructure().getFormItem(groupName);
            if (item == null) {
                throw new IllegalArgumentException( "No item found for name: " + groupName);
            }

            if (!(item instanceof GroupFormItem)) {
                throw new IllegalArgumentException("Item is not a group");
            }
            context.getFormState().subscribeGroup((GroupFormItem) item);

            return (GroupFormItem) item;
        }

        /**
         * Integer and decimal fields are widened to double; any other field type, or a missing
         * field, throws IllegalArgumentException.
         */
        private double numericItemValue(ItemGroup group, String fieldName) {
            FormItem child = group.getFormItem(fieldName);

            double value;

            if (child == null) {
                throw new IllegalArgumentException( "No item found for name: " + fieldName);
            } else if (child instanceof IntegerFormItem){
                value = ((IntegerFormItem)child).getValue();
            } else if (child instanceof DecimalFormItem) {
                value = ((DecimalFormItem) child).getValue();
            } else {
                throw new IllegalArgumentException("Found item " + fieldName + " but was of non-numeric type: " + child.getClass());
            }

            return value;
        }

        @JavascriptInterface
        public String getTranslatedValue(String originalValue) {
            // Returns the input unchanged.
            return originalValue;
        }

        // called from Javascript to get the raw value of the time form item rather than a formatted one
        @JavascriptInterface
        public long getValueFromTimeFormItem(String itemName) throws NoValueAvailableException {
            FormItem item = FormulaRunner.findFormItem(itemName, context.getFormStructure());
            if (item == null) {
                throw new IllegalArgumentException( "No item found for name: " + itemName);
            }

            if (!(item instanceof TimeFormItem)) {
                throw new IllegalArgumentException("Item is not a time item");
            }

            if (item != null){
                context.getFormState().subscribeValue((TimeFormItem) item);
            }

            TimeFormItem timeItem = (TimeFormItem) item;
            if (timeItem == null || timeItem.getValue() == null) {
                throw new NoValueAvailableException();
            }

            // Milliseconds since midnight: a value of 01:30 gives 5,400,000.
            return timeItem.getValue().getMillisOfDay();
        }

        @JavascriptInterface
        public String applicationName() {
            // Each environment query is answered by the host's options object as it stands.
            return host.getOptions().applicationName();
        }

        @JavascriptInterface
        public String applicationVersion() {
            return host.getOptions().applicationVersion();
        }

        @JavascriptInterface
        public String deviceName() {
            return host.getOptions().deviceName();
        }

        @JavascriptInterface
        public String osName() {
            return host.getOptions().osName();
        }

        @JavascriptInterface
        public String osVersion() {
            return host.getOptions().osVersion();
        }

        @JavascriptInterface
        public String packageName() {
            return host.getOptions().packageName();
        }

        @JavascriptInterface
        public String environmentName() {
            return host.getOptions().environmentName();
        }

        @JavascriptInterface
        public int isSupported(String capability) {
            // Returns the host's int answer as is; the script sees a number, not a boolean.
            return host.getOptions().isSupported(capability);
        }
    }

    /**
     * An error-level console message while a callback is set counts as a failed request. It is
     * logged, shown in a toast with the last script, reported to the callback as null, and
     * followed by the next queued request. Other messages are only logged at trace level.
     */
    private class ConsoleMessageClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage){
            if (callback != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                AppLog.log(LogLevel.Warning, "JavaScript error: " + consoleMessage.message() );
                // This client callback runs on the main thread, where a Toast can be shown.
                Toast.makeText(host.getContext(), "JavaScript error: " + consoleMessage.message() + "\n\n" + lastScript, Toast.LENGTH_LONG).show();

                final FormulaRunner.CalculationCallback callback = WebViewFormulaEvaluator.this.callback;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(null);
                    }
                }).start();
                synchronized (pendingRequests) {
                    if (pendingRequests.size() > 0) {
                        runScript(pendingRequests.poll());
                    } else {
                        busy = false;
                    }
                }

            } else {
                AppLog.log(LogLevel.Trace, "WebView message: " + consoleMessage.message());
            }

            return super.onConsoleMessage(consoleMessage);
        }
    }
}
