package com.renvaro.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaro.android.app.AppContext;
import com.renvaro.common.Constants;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details related to a form. These objects are simple representations of details related to forms used by the application
 */
public class FormDetails implements Parcelable, Serializable {
    private UUID id;
    private String name;
    private String category;
    private boolean canAccess;
    private boolean allowUnscheduled;
    private boolean hasFormula;
    private boolean showCreationDate;
    private int numericVersion;
    private String filenameVersion;
    private File file;

    /**
     * Android uses this to rebuild instances from a Parcel. It delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<FormDetails> CREATOR = new Parcelable.Creator<FormDetails>() {
        public FormDetails createFromParcel(Parcel in) {
            return new FormDetails(in);
        }
        public FormDetails[] newArray(int size) {
            return new FormDetails[size];
        }
    };


    /**
     * Creates a standard instance.
     */
    public FormDetails(){
        // id is never null: it starts as the empty UUID, and setId keeps it that way.
        id = Constants.EMPTY_UUID;
        showCreationDate = true;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together.
     */
    public FormDetails(Parcel in ) {
    	// id is written in its string form, so it parses back here.
    	id = UUID.fromString(in.readString());
    	name = in.readString();
    	category = in.readString();

        // The four flags travel as one boolean array in the order canAccess, allowUnscheduled,
        // hasFormula, showCreationDate.
        boolean[] boolValues = new boolean[4];
        in.readBooleanArray(boolValues);
        canAccess = boolValues[0];
        allowUnscheduled = boolValues[1];
        hasFormula = boolValues[2];
        showCreationDate = boolValues[3];

    	numericVersion =  in.readInt();
    	filenameVersion = in.readString();

        String fileName = in.readString();
        file = new File(fileName);
    }

    /**
     * Gets the current identifier of the form.
     */
    public UUID getId() {
        return this.id;
    }

    /**
     * Sets the identifier of the form.
     * @param value
     */
    public void setId(UUID value){
        // Null is stored as the empty UUID, so id is never null.
        this.id = (value != null) ? value : Constants.EMPTY_UUID;
    }

    /**
     * Gets the current name of the form.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the form.
     * @param name
     */
    public void setName(String name) {
    	this.name = name;
    }

    /**
     * Sets the current version of the form (number).
     */
    public void setNumericVersion(int numericVersion) {
    	this.numericVersion = numericVersion;
    }

    /**
     * Sets the filename version of the form.
     */
    public void setFilenameVersion(String filenameVersion) {
    	this.filenameVersion = filenameVersion;
    }

    /**
     * Gets the filename version of the form.
     */
    public String getFilenameVersion() {
    	return filenameVersion;
    }

    /**
     * Gets the category of the form.
     */
    public String getCategory(){
        return category;
    }

    /**
     * Sets the category of the form.
     * @param category
     */
    public void setCategory(String category){
        this.category = category;
    }

    /**
     * Specifies whether unscheduled visits should be allowed.
     */
    public void setAllowUnscheduled(boolean value){
        this.allowUnscheduled = value;
    }

    public void setShowCreationDate(boolean value){
        this.showCreationDate = value;
    }

    /**
     * Gets whether the form can be accessed.
     */
    public boolean canAccess() {
        return canAccess;
    }

    public void setCanAccess(boolean canAccess) {
        this.canAccess = canAccess;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id.toString());
        dest.writeString(name);
        dest.writeString(category);
        // This order must match the read in the Parcel constructor.
        dest.writeBooleanArray(new boolean[] { canAccess, allowUnscheduled, hasFormula, showCreationDate });
        dest.writeInt(numericVersion);
        dest.writeString(filenameVersion);
        // file must be set before parceling or converting to JSON, because the default constructor
        // leaves it null.
        dest.writeString(file.toString());
    }

    /**
     * Converts the instance into a JSON representation.
     * @return Json representation of the instance.
     * @throws JSONException
     */
	public String toJson() throws JSONException, JsonProcessingException{
		// Writes the same keys fromJson requires, so adding or renaming a key means changing both
		// methods.
		ObjectMapper mapper = AppContext.getObjectMapper();
		JSONObject json = new JSONObject();

        json.put("id", this.id);
		json.put("name", name);
		json.put("category", category);
		json.put("canAccess", canAccess);
		json.put("allowUnscheduled", allowUnscheduled);
		json.put("hasFormula", hasFormula);
		json.put("numericVersion", numericVersion);
		json.put("filenameVersion", filenameVersion);
        json.put("showCreationDate", showCreationDate);
		json.put("filename", file.toString());

		return mapper.writeValueAsString(json);
	}

    /**
     * Converts the array of forms into a JSON array
     * @param forms
     * @return Json representation of the instance.
     * @throws JSONException
     */
	public static String toJsonArray(List<FormDetails> forms) throws JSONException, JsonProcessingException{

		ObjectMapper mapper = AppContext.getObjectMapper();
		JSONArray jsonArray = new JSONArray();

		for(FormDetails form : forms){
			// Each element is the string form of one form's JSON, not a nested object.
			// fromJsonArray reads it back with getString.
			jsonArray.put(form.toJson());
		}

		return mapper.writeValueAsString(jsonArray);
	}

    /**
     * Creates a FormDetails instance from its JSON representation.
     * @param json Json representation of the instance.
     * @return an instance of the FormDetails class
     * @throws IOException, JSONException
     */
	public static FormDetails fromJson(String json) throws IOException, JSONException{
		// Starts from the default instance, but every field is then overwritten.
		FormDetails form = new FormDetails();
		ObjectMapper mapper = AppContext.getObjectMapper();
		JSONObject details = mapper.readValue(json, JSONObject.class);

		// Every key is required. getString, getBoolean and getInt throw JSONException when a key
		// is absent.
		form.id = UUID.fromString(details.getString("id"));
		form.name = details.getString("name");
		form.category = details.getString("category");
		form.canAccess = details.getBoolean("canAccess");
		form.allowUnscheduled = details.getBoolean("allowUnscheduled");
		form.hasFormula = details.getBoolean("hasFormula");
		form.numericVersion = details.getInt("numericVersion");
		form.filenameVersion = details.getString("filenameVersion");
		form.file = new File(details.getString("filename"));
        form.showCreationDate = details.getBoolean("showCreationDate");

		return form;
	}

    /**
     * Creates a list of FormDetails from a json string representation of the list.
     * @param jsonArray Json representation of the list.
     * @return A list of the FormDetails class
     * @throws IOException, JSONException
     */
	public static List<FormDetails> fromJsonArray(String jsonArray) throws IOException, JSONException{
		ObjectMapper mapper = AppContext.getObjectMapper();

		JSONArray json = mapper.readValue(jsonArray, JSONArray.class);

		List<FormDetails> forms = new ArrayList<FormDetails>(json.length());

		for (int index = 0; index < json.length(); index++){
			// Each element is itself a JSON string, matching what toJsonArray writes.
			forms.add(fromJson(json.getString(index)));
		}

		return forms;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
