/*
 * Stores task metadata as XML, with attributes on a TaskInfo element and optional Navigation and
 * Flags children. saveTask builds a new TaskInfo element and writes it to a string. readTaskState
 * parses such a string into a TaskAccessor, then sets the navigation history and adds flags to the
 * task. setTaskInfoAttribute and storeNavigationHistory re-parse existing XML, edit the first
 * TaskInfo element and write it back; storeNavigationHistory reads and writes through
 * EncryptedFileStore. Every parse goes through newParserFactory, and form data is delegated to
 * FormTask's own XML methods.
 */
package com.renvaro.forms.taskxml;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedFileStore;
import com.renvaro.business.forms.FormTask;
import com.renvaro.business.forms.Flag;
import com.renvaro.business.forms.exceptions.InvalidTaskXmlException;
import com.renvaro.business.tasks.NavigationHistory;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskRecord;
import com.renvaro.business.tasks.TaskAccessor;
import com.renvaro.business.tasks.TaskRepository;
import com.renvaro.business.tasks.TaskStatus;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.forms.navigation.NavigationState;
import com.renvaro.services.taskqueue.DataFormat;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlTaskSerializer implements TaskRepository {

    /**
     * These features are turned off on every parser factory used for reading, so a parsed document
     * cannot pull in external entities or an external DTD.
     */
    private static final String[] DISABLED_PARSER_FEATURES = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
    };

    private static DocumentBuilderFactory newParserFactory() {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        for (String feature : DISABLED_PARSER_FEATURES) {
            // Each feature is set in its own try, so a parser that does not support one feature
            // still has the others disabled, and the factory is returned either way.
            try {
                dbFactory.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // Feature not supported by this parser implementation.
            }
        }
        return dbFactory;
    }

    @Override
    public String saveTask(TaskRecord task) throws FailedToSaveTaskException {
        try {
            // This method only builds a new document and never parses input, so it uses a default
            // factory.
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.newDocument();
            Element taskInfo = doc.createElement("TaskInfo");
            taskInfo.setAttribute("status", task.getStatus().toString());
            taskInfo.setAttribute("userName", task.getUserName());
            taskInfo.setAttribute("taskId", task.getTaskId().toString());
            // The "[Form definition not found]" name is written as an empty name attribute rather
            // than stored.
            taskInfo.setAttribute("name", task.getName().equals("[Form definition not found]") ? "" : task.getName());
            taskInfo.setAttribute("formTypeId", task.getTaskTypeId().toString());
            taskInfo.setAttribute("isScheduled", Boolean.toString(task.isScheduled()));
            taskInfo.setAttribute("isMandatory", Boolean.toString(task.isMandatory()));
            // The date pattern must stay identical to the one readTaskInfo parses with, or saved
            // timestamps will fail to load.
            taskInfo.setAttribute("createdAt", task.getTimestamp().toString(org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));

            // The source is the detached TaskInfo element itself, so the output holds that one
            // element with its attributes and no children.
            DOMSource domSource = new DOMSource(taskInfo);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return writer.toString();

        } catch (ParserConfigurationException e) {
            throw new FailedToSaveTaskException("The task XML is invalid: " + e.getMessage());
        } catch (TransformerConfigurationException e) {
            throw new FailedToSaveTaskException("The task XML is invalid: " + e.getMessage());
        } catch (TransformerException e) {
            throw new FailedToSaveTaskException("The task XML is invalid: " + e.getMessage());
        }
    }

    @Override
    public String serializeFormData(FormTask formData) {
        return formData.toXmlString();
    }

    @Override
    public void readTaskState(TaskAccessor accessor, String taskXML) {
        // readTaskInfo fills the accessor's identity and status first. Navigation and flags are
        // then read from the same TaskInfo element.
        Element taskInfo = readTaskInfo(accessor, taskXML);
        NavigationState history = readNavigation(taskInfo);

        try {
            // A failure to store the history is printed and otherwise ignored, so the flags are
            // still loaded.
            accessor.setHistory(history);
        } catch (FailedToStoreNavigationHistoryException e) {
            e.printStackTrace();
        }
        // Flags are added to the record the accessor returns, after the accessor has been filled
        // in.
        TaskRecord task = accessor.getTask();
        readFlags(task, taskInfo);

        readNavigation(taskInfo);
    }

    private void readFlags(TaskRecord task, Element taskInfo) {
        // Only the first Flags element is used. Every Flag element beneath it, at any depth,
        // becomes a Flag added to the task. If there is no Flags element, no flags are added.
        Element flagPool = (Element) taskInfo.getElementsByTagName("Flags").item(0);
        if (flagPool != null) {
            NodeList flagsList = flagPool.getElementsByTagName("Flag");
            for (int i = 0; i < flagsList.getLength(); i++) {
                Element flagElement = (Element) flagsList.item(i);
                Flag flag = new Flag(flagElement);
                task.addFlag(flag);
            }
        }
    }

    private Element readTaskInfo(TaskAccessor accessor, String taskXML) {
        Element taskInfo = null;
        Document doc = null;
        try {
            DocumentBuilderFactory dbFactory = newParserFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(new InputSource(new StringReader(taskXML)));
            // Precondition: the document has a TaskInfo element, taskId and formTypeId are UUID
            // strings, and status is the name of a TaskStatus constant. The unchecked exceptions
            // from UUID.fromString, DateTime.parse and valueOf are not wrapped by the catches
            // below.
            taskInfo = (Element) doc.getElementsByTagName("TaskInfo").item(0);
            accessor.setTaskId(UUID.fromString(taskInfo.getAttribute("taskId")));
            accessor.setUserName(taskInfo.getAttribute("userName"));
            accessor.setTaskTypeId(UUID.fromString(taskInfo.getAttribute("formTypeId")));
            accessor.setName(taskInfo.getAttribute("name"));
            accessor.setTimestamp(DateTime.parse(taskInfo.getAttribute("createdAt"), org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
            accessor.applyStatus(TaskStatus.valueOf(taskInfo.getAttribute("status")));
            accessor.setScheduled(Boolean.parseBoolean(taskInfo.getAttribute("isScheduled")));
            accessor.setMandatory(Boolean.parseBoolean(taskInfo.getAttribute("isMandatory")));
        } catch (ParserConfigurationException e) {
            throw new InvalidTaskXmlException("The task XML is invalid:" + e.getMessage());
        } catch (SAXException e) {
            throw new InvalidTaskXmlException("The task XML is invalid:" + e.getMessage());
        } catch (IOException e) {
            throw new InvalidTaskXmlException("The task XML is invalid:" + e.getMessage());
        } catch (FailedToSaveTaskException e) {
            throw new InvalidTaskXmlException("Error writing to task XML:" + e.getMessage());
        }
        return taskInfo;
    }

    /**
     * Returns null when there is no Navigation child, so setHistory may receive null.
     */
    private NavigationState readNavigation(Element taskInfo) {
        Element navigation = (Element) taskInfo.getElementsByTagName("Navigation").item(0);
        NavigationState history = null;
        if (navigation != null) {
            history = new NavigationState();
            history.fromXml(navigation);
        }
        return history;
    }

    @Override
    public String setTaskInfoAttribute(String xml, String name, String value) throws FailedToSaveTaskException {

        // Parses the XML, sets one attribute on the first TaskInfo element and serializes the
        // whole document again. For example, name "isScheduled" with value "true" replaces that
        // attribute's value. If there is no TaskInfo element, the input string is returned
        // unchanged.
        try {
            DocumentBuilderFactory dbFactory = newParserFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            Element taskInfo = (Element) doc.getElementsByTagName("TaskInfo").item(0);

            if (taskInfo != null) {
                taskInfo.setAttribute(name, value);
                DOMSource domSource = new DOMSource(doc);
                StringWriter writer = new StringWriter();
                StreamResult result = new StreamResult(writer);
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                transformer.transform(domSource, result);
                xml = writer.toString();
            }
            return xml;
        } catch (IOException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        } catch (TransformerConfigurationException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        } catch (SAXException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        } catch (TransformerException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
    }

    @Override
    public void storeNavigationHistory(TaskRecord task, NavigationHistory history) throws FailedToStoreNavigationHistoryException {
        try {
            // The task file is stored encrypted. EncryptedFileStore is the source of the
            // GeneralSecurityException and AuthenticationException caught below.
            File file = task.getFile();
            String xml = EncryptedFileStore.readFile(file);
            DocumentBuilderFactory dbFactory = newParserFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            Element taskInfo = (Element) doc.getElementsByTagName("TaskInfo").item(0);

            if (taskInfo != null) {
                Element navigation = (Element) taskInfo.getElementsByTagName("Navigation").item(0);

                // The history written is the one the task holds, cast to NavigationState. It is
                // appended as a new child when no Navigation element exists, otherwise the first
                // one is replaced in place.
                NavigationState previousHistory = (NavigationState) task.getHistory();
                if (navigation == null) {
                    taskInfo.appendChild(previousHistory.toXml(doc));
                } else {
                    taskInfo.replaceChild(previousHistory.toXml(doc), navigation);
                }
                DOMSource domSource = new DOMSource(doc);
                StringWriter writer = new StringWriter();
                StreamResult result = new StreamResult(writer);
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                transformer.transform(domSource, result);
                // The file is rewritten only when a TaskInfo element was found; otherwise nothing
                // is written.
                EncryptedFileStore.writeFile(writer.toString(), file);
            }
        } catch (GeneralSecurityException e) {
            throw new FailedToStoreNavigationHistoryException(
                    "The task XML is invalid:" + e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new FailedToStoreNavigationHistoryException(
                    "The task XML is invalid:" + e.getMessage());
        } catch (SAXException e) {
            throw new FailedToStoreNavigationHistoryException(
                    "The task XML is invalid:" + e.getMessage());
        } catch (IOException e) {
            throw new FailedToStoreNavigationHistoryException(
                    "The task XML is invalid:" + e.getMessage());
        } catch (TransformerConfigurationException e) {
            throw new FailedToStoreNavigationHistoryException(
                    "The task XML is invalid: " + e.getMessage());
        } catch (TransformerException e) {
            throw new FailedToStoreNavigationHistoryException(
                    "The task XML is invalid: " + e.getMessage());
        } catch (AuthenticationException e) {
            throw new FailedToStoreNavigationHistoryException(
                    "The task XML is invalid: " + e.getMessage());
        }
    }

    @Override
    public String formDataToString(FormTask formData) {
        return formData.toXmlString();
    }

    @Override
    public FormTask loadFormData(String data) throws FailedToLoadTaskException {
        try {
            // FormTask fills itself from the parsed document; every parse failure becomes a
            // FailedToLoadTaskException.
            FormTask formData = new FormTask();
            DocumentBuilderFactory dbFactory = newParserFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(data)));
            formData.readDocument(doc);
            return formData;
        } catch (ParserConfigurationException e) {
            throw new FailedToLoadTaskException("The task XML is invalid:" + e.getMessage());
        } catch (SAXException e) {
            throw new FailedToLoadTaskException("The task XML is invalid:" + e.getMessage());
        } catch (IOException e) {
            throw new FailedToLoadTaskException("The task XML is invalid:" + e.getMessage());
        }
    }

    @Override
    public String serializeTask(Task task) {
        return task.getTaskData().toXmlString();
    }

    @Override
    public DataFormat getDataFormat() {
        return DataFormat.Xml;
    }

    @Override
    public NavigationHistory getNavigationHistory() {
        // Returns a new, empty NavigationState on each call; this is the type
        // storeNavigationHistory casts the task's history to.
        return new NavigationState();
    }

}
