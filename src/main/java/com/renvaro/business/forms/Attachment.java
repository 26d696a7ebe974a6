package com.renvaro.business.forms;

import android.util.Base64;

import com.renvaro.common.FileUtils;
import com.renvaro.common.StringUtils;
import com.renvaro.business.EncryptedFileStore;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A class that represents attachments to a TaskForm
 *
 */
public class Attachment {
    /**
     * Decoded bytes, cached after the first read or set; null until then.
     */
    private byte[] content;
    private int id;
    private File file;

    /**
     * Gets the content of the attachment.
     *
     * The getter will return the content byte array if the setter has been used previously.
     *
     * Otherwise the content is read from the encrypted file and updated.
     *
     * @throws IOException
     */
    public byte[] getContent() throws IOException {

        // Reads the file only while nothing is cached. With no file set this returns null.
        if (content == null && file != null) {
            try {
                String fileContent = EncryptedFileStore.readFile(file);

                // The stored file holds Base64 text of the bytes, the form written by setContent.
                content = Base64.decode(fileContent, Base64.DEFAULT);
            } catch (Exception e) {
                // If decrypting fails, read the file without decryption
                AppLog.log(LogLevel.Error, e, "Error decrypting image file");
                // Any failure above, including bad Base64, falls back to the raw file bytes. These
                // are cached the same way as decoded content.
                content = FileUtils.readBytes(file);
            }
        }

        return content;
    }

    /**
     * Sets the content to the attachment byte array.
     *
     * @param value Content to set (encrypt).
     */
    public void setContent(byte[] value) {
        // With a null value or no file this does nothing, so the previous cached content stays.
        if(value != null && file != null){
            content = value;
            // Encoded to Base64 because the store writes strings, not bytes.
            String data = Base64.encodeToString(content, Base64.DEFAULT);
            EncryptedFileStore.writeFile(data, file);
        }
    }

    /**
     * Deletes the file
     */
    public void delete() {
        // Requires a file to be set. The cached content is kept after deletion.
        if (file.exists()) {
            AppLog.log(LogLevel.Information,
                       String.format("Deleting task attachment %1$s (Id %2$d)",
                               file.getPath(), id));
            file.delete();
        } else {
            AppLog.log(
                LogLevel.Warning,
                String.
                    format("Cannot delete task attachment %1$s (Id %2$d) because the file does not exist",
                           file.getPath(), id));
        }
    }

    public int getId() {
        return id;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File value) {
        file = value;
    }

    public Attachment() {
    }

    public Attachment(int id) {
        this.id = id;
    }

    /**
     * Loads this object from xml.
     * @param element an attachment element
     */
    public void loadXml(Element element) {
        // The id attribute must parse as an int, or NumberFormatException is thrown.
        id = Integer.parseInt(element.getAttribute("id"));
        String fileName = element.getAttribute("fileName");
        if (!StringUtils.isNullOrEmpty(fileName)) {
            file = new File(fileName);
            // Rejects bare names: "photo.jpg" throws, "/data/att/photo.jpg" is accepted.
            if (file.getName().equals(file.getPath()))
                throw new IllegalStateException(
                    "The file name does not contain any path information.");
        }
    }

    /**
     * Serialises this object to xml.
     * @param doc
     * @return the serialised xml.
     */
    public Element toXml(Document doc) {
        Element attachmentElement = doc.createElement("Attachment");
        attachmentElement.setAttribute("id", Integer.toString(id));
        // Requires a file to be set; toJson has the same need.
        attachmentElement.setAttribute("fileName", file.getPath());
        return attachmentElement;
    }

    public boolean exists() {
        return file != null && file.exists();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("fileName", file.getPath());
        return json;
    }
}
