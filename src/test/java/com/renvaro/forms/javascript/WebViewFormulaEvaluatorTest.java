package com.renvaro.forms.javascript;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.renvaro.forms.evaluator.ExpressionEvaluator;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.formula.FormulaRunner;
import com.renvaro.forms.structure.TaskDataLoader;
import com.renvaro.forms.structure.TestForms;

import net.sourceforge.jeval.Evaluator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import org.w3c.dom.Element;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric's WebView runs no JavaScript: the test checks the script the evaluator loads into the WebView and
 * plays the page's part by answering through the JavaScript bridge the evaluator registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class WebViewFormulaEvaluatorTest {

    @Test
    public void calculationGoesToTheWebViewAndItsAnswerSetsTheItem() throws Exception {
        WebViewFormulaEvaluator evaluator = new WebViewFormulaEvaluator(
                new ScriptHost(RuntimeEnvironment.getApplication(), null, null, null));
        FormulaRunner.initialise(evaluator);
        ExpressionEvaluator.setEvaluator(new Evaluator());
        Field webViewField = WebViewFormulaEvaluator.class.getDeclaredField("webView");
        webViewField.setAccessible(true);
        ShadowWebView webView = shadowOf((WebView) webViewField.get(evaluator));
        webView.performSuccessfulPageLoadClientCallbacks();
        shadowOf(Looper.getMainLooper()).idle();
        webView.performNoPageLoadClientCallbacks();

        final TaskDataLoader data = new TaskDataLoader(TestForms.source(TestForms.siteVisit()), false);
        ((DecimalFormItem) data.getFormItem("Price")).setValue(4.5);
        ((IntegerFormItem) data.getFormItem("Quantity")).setValue(2);
        final Element noData = TestForms.noData();
        Thread loading = new Thread(() -> data.loadElement(noData, false));
        loading.start();

        String url = "";
        for (int wait = 0; wait < 500 && !url.startsWith("javascript:"); wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            url = String.valueOf(webView.getLastLoadedUrl());
        }
        assertTrue(url, url.contains("var result = 4.5 * 2;"));

        Object bridge = webView.getJavascriptInterface("JavascriptEvaluator");
        Method returnResult = bridge.getClass().getMethod("returnResultToJava", String.class);
        returnResult.setAccessible(true);
        returnResult.invoke(bridge, "9");
        loading.join(5000);

        assertEquals(9.0, ((DecimalFormItem) data.getFormItem("Total")).getValue(), 0);
    }
}
