package com.renvaro.forms.structure;

import com.renvaro.business.forms.Attachment;
import com.renvaro.business.forms.FormDescriptor;
import com.renvaro.business.forms.FormSource;
import com.renvaro.forms.formula.FormulaRunner;

import org.w3c.dom.Element;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The sample form definition (src/test/resources/forms/site-visit.xml) and what the form tests need around it.
 */
public final class TestForms {

    private TestForms() {
    }

    /** Loads the sample definition (its branches, with their elements, load when first asked for). */
    public static FormDefinition siteVisit() throws Exception {
        return load("site-visit.xml");
    }

    /** Loads a definition from src/test/resources/forms. */
    public static FormDefinition load(String resource) throws Exception {
        FormDefinition form = new FormDefinition();
        try (InputStream in = TestForms.class.getResourceAsStream("/forms/" + resource)) {
            form.load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
        }
        return form;
    }

    /** The task holding a form's data: only its form definition is read. */
    public static FormSource source(final FormDefinition form) {
        return source(form, new ArrayList<byte[]>());
    }

    /** The task holding a form's data; the contents handed to it as new attachments are added to the list. */
    public static FormSource source(final FormDefinition form, final List<byte[]> attachments) {
        return new FormSource() {
            @Override
            public Attachment getAttachment(int id) {
                return null;
            }

            @Override
            public FormDescriptor getDescriptor() {
                return form;
            }

            @Override
            public UUID getId() {
                return form.getId();
            }

            @Override
            public String getName() {
                return form.getName();
            }

            @Override
            public boolean isScheduled() {
                return true;
            }

            @Override
            public boolean isSubTask() {
                return true;
            }

            @Override
            public Attachment addAttachment(byte[] content) {
                attachments.add(content);
                return new Attachment(attachments.size());
            }

            @Override
            public void removeAttachment(int value) {
            }

            @Override
            public Element wrapInTaskElement(Element element) {
                return element;
            }
        };
    }

    /** A script engine that answers every calculation with "no value", for tests not about calculations. */
    public static void useNoScriptEngine() {
        FormulaRunner.initialise((context, script, fullSync, callback) ->
                new Thread(() -> callback.onResult(null)).start());
    }

    /** An empty task data element. */
    public static Element noData() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("DataItems");
    }
}
