/*
 * Loads form definitions from ".form" files by parsing each as an XML DOM document and handing it
 * to FormDefinition.load. Parser setup, XML and read failures are rethrown as
 * UnknownFormException, with a localized message that names the file and keeps the original cause.
 * The stream is closed and completion is logged in a finally block, whether loading succeeds or
 * fails.
 */
package com.renvaro.selfservice;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.FormDefinitionLoader;
import com.renvaro.business.forms.FormDescriptor;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.forms.structure.FormDefinition;
import com.renvaro.logging.AppLog;
import com.renvaro.selfservice.centralbeds.R;
import com.renvaro.services.logging.LogLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class FormFileLoader implements FormDefinitionLoader {

    @Override
    public String getFormFileExtension() {
        // Includes the leading dot.
        return ".form";
    }

    @Override
    public FormDescriptor loadDefinition(File file) throws UnknownFormException, IOException {
        // Opened before the try, so a file that can't be opened throws its IOException unwrapped,
        // and no "Done" log entry is written.
        InputStream is = new FileInputStream(file);

        FormDefinition formDefinition;
        try {
            // Each call builds a new factory and document builder with default settings.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            formDefinition = new FormDefinition();
            formDefinition.load(doc);
        } catch (ParserConfigurationException e) {
            throw new UnknownFormException(AppContext.getContext().getString(R.string.business_error_loading_form_definition_from_file, new Object[]{file}), e);
        } catch (SAXException e) {
            throw new UnknownFormException(AppContext.getContext().getString(R.string.business_error_loading_form_definition_from_file, new Object[]{file}), e);
        } catch (IOException e) {
            throw new UnknownFormException(AppContext.getContext().getString(R.string.business_error_loading_form_definition_from_file, new Object[]{file}), e);
        } finally {
            // Also runs on failure, so "Done loading" is logged even when an exception is being
            // thrown.
            is.close();
            AppLog.log(LogLevel.Information, "Done loading form definition for " + file);
        }

        return formDefinition;
    }
}
