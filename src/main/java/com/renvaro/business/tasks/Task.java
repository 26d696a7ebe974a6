/*
 * Wraps one in-progress form task: its FormTask data, the child tasks built from that data, and
 * its attachment files, all kept in the in-progress directory through the encrypted file store. A
 * task is built from form data, read back from its stored file, or parsed from a string. In the
 * string case it also moves inline attachment payloads into files, writes itself out and requests
 * its named resources. Sub-tasks never write a file of their own, because writeToFile climbs the
 * parent chain and the root serializes the whole tree. Marking a task complete stamps the form
 * version, encodes attachment data, persists the tree and notifies listeners.
 */
package com.renvaro.business.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedFileStore;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.business.FormRepository;
import com.renvaro.business.R;
import com.renvaro.business.forms.Attachment;
import com.renvaro.business.forms.Flag;
import com.renvaro.business.forms.FormDescriptor;
import com.renvaro.business.forms.FormSource;
import com.renvaro.business.forms.FormTask;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.forms.dataitems.AttachmentDataItem;
import com.renvaro.business.forms.dataitems.DataItem;
import com.renvaro.business.forms.dataitems.DataItemContainer;
import com.renvaro.business.forms.dataitems.GroupDataItem;
import com.renvaro.business.forms.dataitems.ImageDataItem;
import com.renvaro.business.forms.dataitems.ItemGroup;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.common.FileUtils;
import com.renvaro.common.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;


import org.joda.time.DateTime;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class Task implements FormSource {
    /**
     * Comes from the form data or the task record; it names the task file and prefixes each
     * attachment file name.
     */
    private UUID id;
    private FormTask taskData;
    /**
     * Only the string-parsing constructor sets this to true; the other constructors leave it
     * false, and isDataLoaded reports it.
     */
    private boolean loaded;
    /**
     * Chooses whether writeToFile saves here or hands off to parentTask; only the form-data
     * constructor sets it, so loaded tasks keep false.
     */
    private boolean hasParent;
    private Task parentTask;
    /**
     * Cached descriptor, filled on the first successful getDescriptor call.
     */
    private FormDescriptor form;
    private TaskChangeNotifier listeners = new TaskChangeNotifier();
    /**
     * Filled once in each constructor from taskData's sub-task list, with this task as each
     * child's parent.
     */
    private List<Task> subTasks = new ArrayList<Task>();

    /**
     * Wraps form data that is already in memory and turns each nested FormTask into a child Task
     * through the factory; nothing is written to storage.
     */
    public Task(FormTask formData, Task parent)
    {
        this.id = formData.getId();
        this.loaded = false;
        this.taskData = formData;
        this.parentTask = parent;
        this.hasParent = (parent != null);

        for (FormTask ft : this.taskData.getSubTasks())
            subTasks.add(TaskManager.getFactory().createTask(ft, this));
    }

    /**
     * Decrypts and parses the task file found by id, then wraps the sub-tasks; attachments are not
     * resolved and nothing is written back.
     */
    public Task(TaskRecord taskInfo) throws AuthenticationException, EncryptionUnavailableException, FailedToLoadTaskException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        this.id = taskInfo.getTaskId();
        this.loaded = false;
        // Has to run before the sub-task loop, which reads the taskData that loadData assigns.
        loadFromFile();

        for (FormTask ft : this.taskData.getSubTasks())
            subTasks.add(TaskManager.getFactory().createTask(ft, this));
    }

    /**
     * Parses serialized data, moves inline attachments into files, persists the tree, then
     * requests resources, in that order.
     */
    public Task(TaskRecord taskInfo, String taskData) throws FailedToLoadTaskException {
        this.id = taskInfo.getTaskId();

        loadData(taskData);

        for (FormTask ft : this.taskData.getSubTasks())
            subTasks.add(TaskManager.getFactory().createTask(ft, this));

        // Runs after subTasks is filled, so the sub-task branch at the end of resolveAttachments
        // can reach the children.
        resolveAttachments(this.taskData);

        this.loaded = true;
        // The saved tree already holds attachment ids instead of inline data; this constructor has
        // no parent, so it writes its own file.
        writeToFile();

        // Each resource name listed in the form data is requested for download once the task file
        // has been written.
        for (String resourceName : this.taskData.getResourceNames())
            TaskResourceManager.Instance.downloadResource(resourceName);
    }

    /**
     * For attachment items with no id and non-empty data, stores the payload as an attachment file
     * and swaps the data for the new id; items that already have an id are skipped. It then
     * recurses into each item group of every group item, and into each sub-task's data only when
     * called on this task's own data.
     */
    private void resolveAttachments(DataItemContainer dataItemContainer) {
        if (dataItemContainer.getDataItems() != null) {
            for (DataItem di : dataItemContainer.getDataItems()) {
                if (di instanceof AttachmentDataItem) {
                    AttachmentDataItem attachmentDataItem = (AttachmentDataItem) di;
                    if (attachmentDataItem.getAttachmentId() == null) {
                        if (!StringUtils.isNullOrEmpty(attachmentDataItem.getData())) {

                            try {
                                // Converts the string with the platform default charset; for image
                                // items the string is Base64 text.
                                byte[] attachmentBytes = attachmentDataItem.getData().getBytes();

                                Attachment attachment;

                                if (di instanceof ImageDataItem) {
                                    // Image payloads are decoded from Base64 and re-encoded as PNG
                                    // by addBitmap, so the stored attachment holds PNG bytes
                                    // whatever format came in.
                                    attachmentBytes = Base64.decode(attachmentBytes, Base64.DEFAULT);

                                    Bitmap bitmap = BitmapFactory.decodeByteArray(attachmentBytes, 0,
                                            attachmentBytes.length);
                                    attachment = addBitmap(bitmap);
                                } else {
                                    attachment = addAttachment(attachmentBytes);
                                }

                                attachmentDataItem.setData(null);
                                attachmentDataItem.setAttachmentId(attachment.getId());
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        if (dataItemContainer.getGroupDataItems() != null) {
            // Recurse into group children
            for (GroupDataItem group: dataItemContainer.getGroupDataItems()) {
                for (ItemGroup childItemGroup : group.getItemGroups()) {
                    resolveAttachments(childItemGroup);
                }
            }
        }

        // The identity check limits sub-task recursion to the top-level call on this task's own
        // data, so nested item groups don't walk the sub-tasks again.
        if (taskData == dataItemContainer && getSubTasks() != null) {
            for (Task subTask : getSubTasks()) {
                subTask.resolveAttachments(subTask.taskData);
            }
        }
    }

    public void addListener(TaskChangeListener listener) { listeners.addListener(listener); }
    public void removeListener(TaskChangeListener listener) { listeners.removeListener(listener); }

    /**
     * Replaces taskData with what the handler parses; if parsing throws, the assignment never
     * happens and the old data stays.
     */
    private void loadData(String source) throws FailedToLoadTaskException {
        taskData = TaskManager.getHandler().loadFormData(source);
    }

    private void loadFromFile() throws AuthenticationException, EncryptionUnavailableException, FailedToLoadTaskException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {

        // The checked exceptions all come from decrypting and reading this file.
        loadData(EncryptedFileStore.readFile(fileFor(id)));
    }

    /**
     * Swaps in freshly parsed data and resolves its inline attachments, but neither rebuilds
     * subTasks nor writes the result to storage.
     */
    void reload(String source) throws FailedToLoadTaskException {
        loadData(source);
        resolveAttachments(this.taskData);
    }

    public void save() throws IOException {
        persist(false);
    }

    /**
     * When attachments is true, the form data encodes its attachment data before the tree is
     * written.
     */
    protected void persist(boolean attachments) throws IOException {
        if (attachments) taskData.encodeAttachmentData();

        writeToFile();
    }

    // Sub-tasks are stored inside their parent's file
    private void writeToFile() {
        // Climbs to the root, so saving any sub-task rewrites the root's file from the root's
        // taskData.
        if (hasParent) {
            parentTask.writeToFile();
        } else {
            EncryptedFileStore.writeFile(TaskManager.getHandler().formDataToString(taskData), fileFor(id));
        }
    }

    public org.json.JSONObject toJson() throws JSONException {
        return this.taskData.toJson();
    }

    /**
     * Sets the completion time, then reads the descriptor for the version; if the descriptor
     * lookup throws, the new time stays in memory but is not persisted. Listeners are notified
     * only after the write succeeds.
     */
    public void markComplete() throws UnknownFormException, IOException {
        taskData.setCompletedAt(DateTime.now());
        taskData.setFormVersion(getDescriptor().getVersion());
        persist(true);

        if (listeners.hasListeners())
            listeners.fire(new EventObject(this));
    }

    /**
     * Clears the completion time and persists; any failure is rethrown wrapped in
     * RuntimeException, and listeners are not notified.
     */
    public void markIncomplete() {
        try {
            taskData.setCompletedAt(null);
            persist(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes each attachment through its Attachment object, then deletes the task file.
     */
    public void delete()
    {
        AppLog.log(LogLevel.Information, "Deleting working task ID " + this.id);
        for (Attachment attachment : taskData.getAttachments()) {
            attachment.delete();
        }

        fileFor(id).delete();
    }

    private static String fileName(UUID taskId) {
        return FileUtils.withExtension(taskId.toString(), "task");
    }

    /**
     * Files sit directly in the in-progress directory and are keyed by id, so two Task objects
     * with the same id share one file.
     */
    private static File fileFor(UUID taskId) {
        return new File(TaskManager.getInProgressDirectory(), fileName(taskId));
    }

    public Task getParent() {
        return this.parentTask;
    }

    /**
     * Checks parentTask, so tasks built from a record or a string always report false.
     */
    @Override
    public boolean isSubTask() {
        return this.parentTask != null;
    }

    /**
     * Adds an attachment entry to the form data, points it at a file named from the task UUID and
     * the attachment id, then writes the bytes. For attachment id 7 the name is the task UUID
     * followed by _7.att.
     */
    @Override
    public Attachment addAttachment(byte[] attData) {
        Attachment att = null;

        try {
            att = taskData.addAttachment();
            String fileName = String.format("%1$s_%2$d.att", id.toString(), att.getId());
            File file = new File(TaskManager.getInProgressDirectory(), fileName);
            att.setFile(file);

            writeAttachment(attData, att.getFile());

            return att;
        } catch (RuntimeException e) {
            // If something went wrong, remove the Attachment again
            if (att != null) {
                taskData.removeAttachment(att.getId());
            }
            // Rethrown after the rollback, so callers such as addBitmap see the failure.
            throw e;
        }
    }

    @Override
    public void removeAttachment(int i) {
        Attachment att = taskData.getAttachment(i);
        taskData.removeAttachment(i);
        att.getFile();
    }

    /**
     * Attachment bytes go to the encrypted store as Base64 text, the same store used for task
     * files.
     */
    private void writeAttachment(byte[] data, File file) {
        EncryptedFileStore.writeFile(Base64.encodeToString(data, Base64.DEFAULT), file);
    }

    public DateTime getCreatedAt() {
        return this.taskData.getCreatedAt();
    }

    @Override
    public FormDescriptor getDescriptor() throws UnknownFormException, IOException {
        // A failed lookup throws and leaves form null, so the next call tries again.
        if (form == null) {
            FormRepository repository = FormRepository.getInstance();
            form = repository.getForm(getFormTypeId());
        }
        return form;
    }

    public UUID getFormTypeId() {
        return taskData.getFormTypeId();
    }

    @Override
    public String getName() {
        return taskData.getFormTypeName();
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public boolean isScheduled() {
        return this.taskData.isScheduled();
    }

    public String getUserName() {
        return taskData.getUserName();
    }

    /**
     * Joins the display text of each name field found in the data with single spaces, drops the
     * trailing space and trims; fields that aren't found are skipped. With two fields holding
     * North and Wing the result is North Wing. An empty result becomes the localized unscheduled
     * label only for unscheduled tasks; a scheduled task can return an empty string.
     */
    String getDisplayName() throws UnknownFormException, IOException {
        Collection<String> nameFields = getDescriptor().getNameFields();
        StringBuilder displayString = new StringBuilder();
        if (nameFields != null) {
            for (String nameField: nameFields) {
                DataItem dataItem = taskData.findDataItem(nameField);
                if (dataItem != null) {
                    displayString.append(dataItem.getDisplayText()).append(" ");
                }
            }
        }

        String ret = displayString.length() > 0 ? displayString.substring(0, displayString.length() - 1) : displayString.toString();
        ret = ret.trim();

        if (!isScheduled() && StringUtils.isNullOrEmpty(ret)) {
            ret = AppContext.getInstance().getString(R.string.business_unscheduled_task);
        }

        return ret;
    }

    public FormTask getTaskData() { return taskData; }

    public List<Task> getSubTasks() { return this.subTasks; }

    @Override
    public Element wrapInTaskElement(Element e) {
        Element ret;

        try {
            Document document = e.getOwnerDocument();

            ret = document.createElement("Task");
            ret.appendChild(e);

            ret.setAttribute("id", this.taskData.getId().toString());
            ret.setAttribute("userName", getUserName());
            ret.setAttribute("formTypeId", getFormTypeId().toString());
            ret.setAttribute("formTypeName", getName());
            ret.setAttribute("isScheduled", Boolean.toString(isScheduled()));
            ret.setAttribute("createdAt", getCreatedAt().toString(org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
            ret.setAttribute("formVersion", Integer.toString(getDescriptor().getVersion()));

            if (getParent() != null) {
                ret.setAttribute("parentTaskId", parentTask.getId().toString());
            }

        } catch (UnknownFormException ex) {
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        return ret;
    }

    /**
     * Compresses to PNG, where the quality value of 100 has no effect because PNG is lossless, and
     * stores the bytes through addAttachment. Runtime failures are printed and null is returned,
     * so callers must handle null.
     */
    public Attachment addBitmap(Bitmap entity) {
        Attachment result = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            entity.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            result = addAttachment(imageBytes);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public Attachment getAttachment(int i) {
        return this.taskData.getAttachment(i);
    }

    protected boolean isDataLoaded() {
        return loaded;
    }

    public Collection<Flag> getFlags() {
        return this.taskData.getFlags();
    }
}
