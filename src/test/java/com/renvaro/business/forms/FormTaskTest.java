package com.renvaro.business.forms;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;

import com.renvaro.business.forms.dataitems.ScalarDataItem;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

/**
 * A task's form data survives the XML and JSON round trips it goes through when stored and sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FormTaskTest {

    @Test
    public void keepsItsDataThroughXml() throws Exception {
        FormTask task = read(sampleTask());

        FormTask copy = read(task.toXmlString());

        assertEquals(task.getId(), copy.getId());
        assertEquals(task.getCreatedAt(), copy.getCreatedAt());
        assertEquals("Jane Smith", value(copy, "CustomerName"));
        assertEquals("Boiler service, 12 Elm Street", value(copy, "Notes"));
    }

    @Test
    public void keepsItsDataItemsThroughJson() throws Exception {
        FormTask task = read(sampleTask());

        FormTask copy = new FormTask();
        copy.readJson(task.toJson());

        assertEquals("Jane Smith", value(copy, "CustomerName"));
        assertEquals("Boiler service, 12 Elm Street", value(copy, "Notes"));
    }

    private static String sampleTask() throws Exception {
        return new String(Files.readAllBytes(
                new File("stubs/sample-data/tasks/5b0f6d0e-8d7c-4a39-9d2e-3c1a7e4f0001.xml").toPath()),
                StandardCharsets.UTF_8);
    }

    private static FormTask read(String xml) throws Exception {
        FormTask task = new FormTask();
        task.readDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))));
        return task;
    }

    private static String value(FormTask task, String name) {
        return ((ScalarDataItem) task.findDataItem(name)).getValue();
    }
}
