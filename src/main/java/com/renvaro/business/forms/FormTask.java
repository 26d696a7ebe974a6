package com.renvaro.business.forms;

import android.util.Base64;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.AttachmentDataItem;
import com.renvaro.business.forms.dataitems.DataItem;
import com.renvaro.business.forms.dataitems.DataItemContainer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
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
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds details of a FormTask.
 */
public class FormTask extends DataItemContainer {
    /**
     * Gets the Id of the Task.
     * @return The Id of the Task.
     */
    public UUID getId() {
        return id;
    }

    /**
     * Sets the Id of the Task.
     * An Id will be automatically created for the FormTask. You can use this method to override this.
     * @param id The Id to override with.
     */
    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * Gets the username that submitted the Task.
     * @return The username that submitted the task.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Sets the username that submitted the Task.
     * @param userName The username that submitted the Task.
     */
    public void setUserName(String userName) {
        this.userName = userName;
        // The user name is pushed down recursively, so every nested subtask gets the same value.
        for (FormTask task : getSubTasks()) {
            task.setUserName(userName);
        }
    }

    /**
     * Sets the user display name associated with the FormTask.
     * @param userDisplayName The user display name associated with the FormTask.
     */
    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
        for (FormTask task : getSubTasks()) {
            task.setUserDisplayName(userDisplayName);
        }
    }

    /**
     * Gets the FormTypeId of the FormTask.
     * @return FormTypeId of the FormTask.
     */
    public UUID getFormTypeId() {
        return formTypeId;
    }

    /**
     * Sets the FormTypeId associated with the FormTask.
     * @param formTypeId The FormTypeId associated with the FormTask.
     */
    public void setFormTypeId(UUID formTypeId) {
        this.formTypeId = formTypeId;
    }

    /**
     * Gets the FormTypeName associated with the FormTask.
     * @return The FormTypeName associated with the FormTask.
     */
    public String getFormTypeName() {
        return formTypeName;
    }

    /**
     * Sets the FormTypeName associated with the FormTask.
     * @param formTypeName The FormTypeName associated with the FormTask.
     */
    public void setFormTypeName(String formTypeName) {
        this.formTypeName = formTypeName;
    }

    /**
     * Gets the Version of the Form used by the Task.
     * @return Version of the Form used by the Task.
     */
    public Integer getFormVersion() {
        return formVersion;
    }

    /**
     * Sets the Version of the Form used by the Task.
     * @param formVersion The Version of the Form used by the Task.
     */
    public void setFormVersion(Integer formVersion) {
        this.formVersion = formVersion;
    }

    /**
     * Gets the DateTime the FormTask was created.
     * @return The DateTime the FormTask was created.
     */
    public DateTime getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets the DateTime the FormTask was created.
     * @param createdAt The DateTime the FormTask was created.
     */
    public void setCreatedAt(DateTime createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Gets the DateTime the FormTask was completed.
     * @return The DateTime the FormTask was completed.
     */
    public DateTime getCompletedAt() {
        return completedAt;
    }

    /**
     * Sets the DateTime the FormTask was completed.
     * @param completedAt The DateTime the FormTask was completed.
     */
    public void setCompletedAt(DateTime completedAt) {
        this.completedAt = completedAt;
    }

    /**
     * Gets a list of subtasks.
     * @return A list of subtasks.
     */
    public Collection<FormTask> getSubTasks() {
        // This builds a new list on each call, so adding or removing here does not change the
        // subtasks. Attachments, resource names and flags, by contrast, are returned as the live
        // lists.
        ArrayList<FormTask> tasks = new ArrayList<>();
        for (FormSubmission submission : this.subTasks)
        {
            tasks.add(submission.getTask());
        }
        return tasks;
    }

    /**
     * Gets the Attachments associated with the FormTask.
     * @return The Attachments associated with the FormTask.
     */
    public Collection<Attachment> getAttachments() {
        return this.attachments;
    }

    /**
     * Checks whether a Form is Scheduled.
     * @return TRUE if Scheduled, else FALSE.
     */
    public boolean isScheduled() {
        return scheduled;
    }

    /**
     * Sets whether a Form is Scheduled.
     * @param scheduled Form is Scheduled.
     */
    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    /**
     * Sets the FormTask to mandatory.
     * @param mandatory Mandatory task.
     */
    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    /**
     * Gets the minimum Form Version required.
     * @return Minimum Form Version required.
     */
    public int getMinimumFormVersion() {
        return minimumFormVersion;
    }

    /**
     * Sets the minimum Form Version required.
     * @param minimumFormVersion Minimum Form Version required.
     */
    public void setMinimumFormVersion(int minimumFormVersion) {
        this.minimumFormVersion = minimumFormVersion;
    }

    /**
     * Reads the XML document.
     * @param document The XML document.
     */
    public void readDocument(Document document)
    {
        // This takes the first Task element in document order, wherever it sits in the tree.
        Element element = (Element) document.getElementsByTagName("Task").item(0);

        if (element == null)
            throw new IllegalArgumentException("Task element was not found");

        readElement(element);
    }

    /**
     * Reads the content of the specified XML element.
     * @param element The XML element.
     */
    public void readElement(Element element) {
        if (!element.getNodeName().equals("Task")) {
            throw new IllegalArgumentException("Task expects 'Task' element, actual element name was " + element.getNodeName());
        }

        UUID formTypeId;

        // Any parse failure in this block is rethrown as IllegalArgumentException with the cause
        // attached. Setters that already ran stay applied, so the task can be left partly updated.
        try {
            String id = element.getAttribute("id");
            if (!StringUtils.isNullOrEmpty(id)) {
                setId(UUID.fromString(id));
            }

            setUserName(element.getAttribute("userName"));

            // There is no empty check here. A missing createdAt attribute gives an empty string,
            // which fails to parse and surfaces as the IllegalArgumentException below.
            setCreatedAt(DateTime.parse(element.getAttribute("createdAt"), DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));

            String formTypeIdAttribute = element.getAttribute("formTypeId");
            if (StringUtils.isNullOrEmpty(formTypeIdAttribute)) {
                // A missing formTypeId becomes a fixed UUID rather than null. After a successful
                // read, toElement and toJson can call toString on it.
                formTypeId = UUID.fromString("00000000-0000-0000-0000-000000000000");
            } else {
                formTypeId = UUID.fromString(formTypeIdAttribute);
            }

            setFormTypeId(formTypeId);
            setFormTypeName(element.getAttribute("formTypeName"));
            // Boolean.parseBoolean treats only "true" (any case) as true. A missing attribute
            // reads as false, overriding the constructor's default of scheduled = true.
            setScheduled(Boolean.parseBoolean(element.getAttribute("isScheduled")));
            setMandatory(Boolean.parseBoolean(element.getAttribute("isMandatory")));

            String completedAtAttribute = element.getAttribute("completedAt");
            if (!StringUtils.isNullOrEmpty(completedAtAttribute)) {
                setCompletedAt(DateTime.parse(completedAtAttribute, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
            }

            String parentTaskIdAttribute = element.getAttribute("parentTaskId");
            if (!StringUtils.isNullOrEmpty(parentTaskIdAttribute)) {
                // parentTaskId has no setter. toJson writes it, but toElement does not.
                parentTaskId = UUID.fromString(parentTaskIdAttribute);
            }

            String minimumFormVersionAttribute = element.getAttribute("minimumFormVersion");
            // A missing minimumFormVersion reads as 0. Text that isn't an integer throws
            // NumberFormatException, which is wrapped below.
            setMinimumFormVersion(StringUtils.isNullOrEmpty(minimumFormVersionAttribute) ? 0 : Integer.parseInt(minimumFormVersionAttribute));

            String formVersionAttribute = element.getAttribute("formVersion");
            if (!StringUtils.isNullOrEmpty(formVersionAttribute)) {
                setFormVersion(Integer.parseInt(formVersionAttribute));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Error parsing Task XML: " + e.getMessage(), e);
        }

        // These sections are read after the attribute block and outside its try. A missing section
        // passes null; attachments, flags and resources then end up empty because their readers
        // clear first.
        readDataItems((Element) element.getElementsByTagName("DataItems").item(0), true);
        readAttachments((Element) element.getElementsByTagName("Attachments").item(0));
        readFlags((Element) element.getElementsByTagName("Flags").item(0));
        readResourceNames((Element) element.getElementsByTagName("Resources").item(0));
    }

    /**
     * Gets the content of the FormTask in an XML string.
     * @return The content of the FormTask in an XML string.
     */
    public String toXmlString() {
        try {
            Element element = toElement();
            DOMSource domSource = new DOMSource(element);
            StringWriter stringWriter = new StringWriter();
            StreamResult streamResult = new StreamResult(stringWriter);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.transform(domSource, streamResult);

            return stringWriter.toString();
        }
        catch (TransformerConfigurationException ex) {
            throw new RuntimeException(ex);
        }
        catch (TransformerException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Gets the content of the FormTask as an XML Element.
     * @return The content of the FormTask as an XML Element.
     */
    public Element toElement() {
        // The Task element is created in the same Document as the DataItems element. appendChild
        // below would reject a node owned by another document.
        Element dataItemsElement = newDataItemsElement();
        Element element = dataItemsElement.getOwnerDocument().createElement("Task");

        // id, createdAt and formTypeId are dereferenced without checks. createdAt is not set by
        // the constructor, so it must be set or read before serializing.
        element.setAttribute("id", getId().toString());
        element.setAttribute("userName", getUserName());
        // Same pattern as readElement, so values round-trip. Milliseconds and the time zone offset
        // are not written.
        element.setAttribute("createdAt", getCreatedAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
        element.setAttribute("formTypeId", getFormTypeId().toString());
        element.setAttribute("formTypeName", getFormTypeName());
        element.setAttribute("isScheduled", Boolean.toString(isScheduled()));
        element.setAttribute("isMandatory", Boolean.toString(mandatory));

        // formVersion is optional and omitted when null. minimumFormVersion is always written, as
        // 0 when unset.
        if (getFormVersion() != null) {
            element.setAttribute("formVersion", getFormVersion().toString());
        }

        element.setAttribute("minimumFormVersion", Integer.toString(getMinimumFormVersion()));

        if (getCompletedAt() != null) {
            element.setAttribute("completedAt", getCompletedAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
        }

        element.appendChild(dataItemsElement);

        // Empty sections are left out. Reading treats a missing section as empty, so a round trip
        // keeps the same content.
        if (this.attachments.size() > 0)
            element.appendChild(attachmentsToElement(element.getOwnerDocument()));

        if (this.flags.size() > 0)
            element.appendChild(flagsToElement(element.getOwnerDocument()));

        if (this.resourceNames.size() > 0)
            element.appendChild(resourceNamesToElement(element.getOwnerDocument()));

        return element;
    }

    /**
     * Returns a new DataItems element.
     * @return DataItems Element.
     */
    public Element newDataItemsElement() {
        DocumentBuilderFactory docBuilderFactory;
        DocumentBuilder docBuilder;
        Document doc;
        Element dataItems;

        try {
            docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilder = docBuilderFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();
            dataItems = doc.createElement("DataItems");

            // Each call builds a fresh Document. Elements from different calls cannot be mixed
            // without importing them.
            appendDataItems(dataItems);
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }

        return dataItems;
    }

    private UUID id;

    //region Private Data Members

    private String userName;

    private String userDisplayName;

    private String formTypeName;

    private UUID formTypeId;

    private Integer formVersion;

    private DateTime createdAt;

    private DateTime completedAt;

    private UUID parentTaskId;

    private ArrayList<FormSubmission> subTasks = new ArrayList<FormSubmission>();

    private ArrayList<Attachment> attachments = new ArrayList<Attachment>();

    private int minimumFormVersion;

    private ArrayList<String> resourceNames = new ArrayList<String>();

    private ArrayList<Flag> flags = new ArrayList<Flag>();

    //endregion

    /**
     * Constructor.
     */
    public FormTask() {
        // A new task gets a random id. readElement keeps it when the XML has no id attribute.
        id = UUID.randomUUID();
        scheduled = true;
    }

    // region Attachments Methods
    private void readAttachments(Element attachments) {
        this.attachments.clear();
        if (attachments == null) {
            return;
        }

        NodeList propertyNodes = attachments.getElementsByTagName("Attachment");

        for (int n = 0; n < propertyNodes.getLength(); n++) {
            Element attachmentNode = (Element) propertyNodes.item(n);
            Attachment attachment = new Attachment();
            attachment.loadXml(attachmentNode);
            this.attachments.add(attachment);
        }
    }

    private Element attachmentsToElement(Document doc) {
        Element attachmentsElement = doc.createElement("Attachments");
        for (Attachment attachment : this.attachments) {
            attachmentsElement.appendChild(attachment.toXml(doc));
        }
        return attachmentsElement;
    }

    private JSONArray attachmentsToJson() throws JSONException {
        JSONArray propertyArray = new JSONArray();
        for (Attachment attachment : this.attachments) {
            propertyArray.put(attachment.toJson());
        }

        return propertyArray;
    }

    private boolean scheduled;
    private boolean mandatory;

    /**
     * Adds an attachment.
     * @return The new attachment.
     */
    public Attachment addAttachment() {
        // Ids come from the current maximum, so they stay unique among present attachments. After
        // removing the highest one, its id can be handed out again: with ids 0, 1, 2, removing 2
        // makes the next id 2.
        int index = nextAttachmentIndex();
        Attachment attachment = new Attachment(index);
        attachments.add(attachment);
        return attachment;
    }

    private int nextAttachmentIndex() {
        int nextId = 0;
        for (Attachment attachment : attachments)
        {
            // Yields one more than the highest attachment id, or 0 when there are none. For ids 0,
            // 5, 2 it runs 0→1, then 1→6, then keeps 6, giving 6. Duplicate ids don't change the
            // result.
            nextId = (nextId > attachment.getId()) ? nextId : attachment.getId() + 1;
        }

        return nextId;
    }

    /**
     * If no attachment has this id, nothing happens. Otherwise only the first match is removed.
     */
    public void removeAttachment(int id) {
        Attachment attachment = null;
        for (Attachment acrossAttachment : attachments)
        {
            if (acrossAttachment.getId() == id)
            {
                attachment = acrossAttachment;
                break;
            }
        }

        if (attachment != null) {
            attachments.remove(attachment);
        }
    }

    public Attachment getAttachment(int id)
    {
        Attachment attachment = null;
        for (Attachment acrossAttachment : attachments) {
            if (acrossAttachment.getId() == id) {
                attachment = acrossAttachment;
                break;
            }
        }

        if(attachment == null) {
            // An unknown id throws rather than returning null.
            throw new IndexOutOfBoundsException(String.format("The specified attachment could not be found %1$d", id));
        }

        return attachment;
    }

    public void encodeAttachmentData () throws IOException {
        if (this.attachments.size() > 0) {
            List<AttachmentDataItem> attachmentDataItems = new ArrayList<>();
            collectItems(attachmentDataItems, this.attachments.size());
            for(Attachment attachment : attachments) {
                AttachmentDataItem attachmentDataItem = null;
                for (AttachmentDataItem anAttachmentDataItem : attachmentDataItems) {
                    // The first data item whose attachment id equals this attachment's id wins.
                    if (anAttachmentDataItem.getAttachmentId() != null &&
                            attachment != null &&
                            anAttachmentDataItem.getAttachmentId().equals(attachment.getId())) {
                        attachmentDataItem = anAttachmentDataItem;
                        break;
                    }
                }

                if (attachmentDataItem != null) {
                    // Android's Base64.DEFAULT wraps the output with line breaks. Attachments with
                    // no matching AttachmentDataItem are left unencoded.
                    attachmentDataItem.setData(Base64.encodeToString(attachment.getContent(), Base64.DEFAULT));
                }
            }
        }

        // Subtasks are encoded even when this task has no attachments of its own.
        for (FormSubmission formSubmission : this.subTasks)
        {
            formSubmission.getTask().encodeAttachmentData();
        }
    }
    // endregion

    // region Json Methods
    private JSONArray subTasksToJson() throws JSONException {
        JSONArray propertyArray = new JSONArray();
        for (FormSubmission formSubmission : this.subTasks) {
            propertyArray.put(formSubmission.toJson());
        }

        return propertyArray;
    }

    /**
     * Gets the FormTask content as a JSONObject.
     * @return The FormTask content as a JSONObject.
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // Fields are read while holding this task's monitor. Other code that locks the same task
        // waits until the object is built.
        synchronized (this) {
            json.put("id", this.id.toString());
            // Uses the same date pattern as the XML form, at seconds precision.
            json.put("createdAt", this.createdAt.toString("yyyy/MM/dd HH:mm:ss"));
            json.put("userName", this.userName);
            json.put("formTypeId", this.formTypeId.toString());
            json.put("formTypeName", this.formTypeName);
            json.put("isScheduled", this.scheduled);
            json.put("isMandatory", this.mandatory);
            if (this.formVersion != null) {
                json.put("formVersion", this.formVersion);
            }
            json.put("minimumFormVersion", this.minimumFormVersion);
            if (this.completedAt != null) {
                json.put("completedAt", this.completedAt.toString("yyyy/MM/dd HH:mm:ss"));
            }
            if (this.parentTaskId != null) {
                json.put("parentTaskId", this.parentTaskId.toString());
            }
            if (this.userDisplayName != null) {
                json.put("userDisplayName", this.userDisplayName);
            }

            // dataItems and groupDataItems are always present, even when empty. The other arrays
            // are omitted when empty.
            json.put("dataItems", dataItemsToJson());
            json.put("groupDataItems", getGroupDataItemsJson());

            if (this.attachments.size() > 0) {
                json.put("attachments", attachmentsToJson());
            }

            if (this.subTasks.size() > 0) {
                json.put("subTasks", subTasksToJson());
            }

            if (resourceNames.size() > 0) {
                json.put("resourceNames", resourceNamesToJson());
            }

            if (this.flags.size() > 0) {
                json.put("flags", flagsToJson());
            }

            return json;
        }
    }

    private JSONArray dataItemsToJson() throws JSONException {
        JSONArray propertyArray = new JSONArray();
        for (DataItem item : this.getDataItems())
        {
            propertyArray.put(item.toJson());
        }

        return propertyArray;
    }

    /**
     * Reads the FormTask content from a JSONObject.
     * @param json JSONObject to read from.
     * @throws JSONException
     */
    public void readJson(JSONObject json) throws JSONException {
        // Merges rather than replaces. Incoming items replace existing ones with the same name,
        // other existing items stay, and no non-item fields are read.
        JSONArray dataItemArray = json.optJSONArray("dataItems");

        if (dataItemArray != null) {
            for (int i = 0; i < dataItemArray.length(); i++) {
                JSONObject itemJson = dataItemArray.getJSONObject(i);
                if (itemJson != null) {
                    DataItem dataItem = DataItem.fromJson(itemJson);
                    DataItem oldDataItem = null;
                    for (DataItem item : this.getDataItems()) {
                        if (item.getName().equals(dataItem.getName())) {
                            oldDataItem = item;
                            break;
                        }
                    }

                    // A replaced item is removed and re-added, so it moves to the end of the list.
                    if (oldDataItem != null) {
                        this.getDataItems().remove(oldDataItem);
                    }

                    this.getDataItems().add(dataItem);
                }
            }
        }

        mergeGroupDataItemsJson(json.optJSONArray("groupDataItems"));
    }

    @Override
    protected void readDataItemsJson(JSONArray dataItemArray) throws JSONException {
        // Unlike readJson, this discards all existing data items before loading.
        this.getDataItems().clear();
        if (dataItemArray != null) {
            for (int i = 0; i < dataItemArray.length(); i++) {
                JSONObject json = dataItemArray.getJSONObject(i);
                if (json != null) {
                    DataItem dataItem = DataItem.fromJson(json);
                    this.getDataItems().add(dataItem);
                }
            }
        }
    }
    // endregion

    // region Resource Methods
    private JSONArray resourceNamesToJson() {
        JSONArray propertyArray = new JSONArray();
        for (String resource : resourceNames)
        {
            propertyArray.put(resource);
        }
        return propertyArray;
    }

    /**
     * Gets a list of Resources names associated with the FormTask.
     * @return A list of Resources names associated with the FormTask.
     */
    public Collection<String> getResourceNames() {
        return this.resourceNames;
    }

    // The task resources (attachments kept by the task queue service) the task document names: Resources/Resource
    private void readResourceNames(Element resources) {
        // The list is cleared first, so a missing Resources element leaves no names.
        this.resourceNames.clear();
        if (resources != null) {
            NodeList resourceNodes = resources.getElementsByTagName("Resource");
            for (int n = 0; n < resourceNodes.getLength(); n++) {
                // The text content of every Resource element below the Resources element is
                // collected, including nested ones.
                this.resourceNames.add(resourceNodes.item(n).getTextContent());
            }
        }
    }

    private Element resourceNamesToElement(Document doc) {
        Element resourcesElement = doc.createElement("Resources");
        for (String resource : this.resourceNames) {
            Element resourceElement = doc.createElement("Resource");
            resourceElement.setTextContent(resource);
            resourcesElement.appendChild(resourceElement);
        }
        return resourcesElement;
    }
    // endregion

    // region Flag Methods
    private void readFlags(Element flags) {
        // The list is cleared first, so a missing Flags element leaves no flags.
        this.flags.clear();
        if (flags == null)
        {
            return;
        }

        NodeList propertyNodes = flags.getElementsByTagName("Flag");

        for (int n = 0; n < propertyNodes.getLength(); n++)
        {
            Element flagNode = (Element)propertyNodes.item(n);
            Flag flag = new Flag(flagNode);
            this.flags.add(flag);
        }
    }

    private Element flagsToElement(Document doc)
    {
        Element flagsElement = doc.createElement("Flags");
        for (Flag flag : this.flags)
        {
            flagsElement.appendChild(flag.toXml(doc));
        }
        return flagsElement;
    }

    private JSONArray flagsToJson() throws JSONException {
        JSONArray propertyArray = new JSONArray();
        for (Flag flag : this.flags) {
            propertyArray.put(flag.toJson());
        }

        return propertyArray;
    }

    /**
     * Gets the flags associated with the FormTask.
     * @return The flags associated with the FormTask.
     */
    public Collection<Flag> getFlags() {
        return flags;
    }
    // endregion
}
