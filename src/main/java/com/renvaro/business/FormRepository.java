/*
 * Singleton catalogue of form definitions kept as files in the ResourceFileManager resources
 * directory. getAllFormDetails scans the files matching the loader's extension, parses each root
 * Form element into FormDetails, keeps them in detailsCache under lock together with the file
 * version, saves the list as JSON in the "appcache" preferences and notifies FormsListListeners. A
 * completed reference update clears the cache on a background thread and rebuilds it, while a
 * credential state change only recomputes each entry's access flag. Full descriptors are loaded on
 * demand, by id through the definition loader or by name by parsing the Form element with a DOM
 * parser.
 */
package com.renvaro.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.renvaro.common.Event;
import com.renvaro.common.FileUtils;
import com.renvaro.common.Pair;
import com.renvaro.common.QuarantineFileFilter;
import com.renvaro.common.StringUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.forms.Form;
import com.renvaro.business.forms.FormDescriptor;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.referenceupdate.ReferenceUpdateService;
import com.renvaro.business.referenceupdate.ResultListener;
import com.renvaro.business.referenceupdate.UpdateResult;
import com.renvaro.business.settings.Settings;
import com.renvaro.logging.AppLog;
import com.renvaro.logging.ResourceFileManager;
import com.renvaro.services.logging.LogLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FormRepository implements FormsListener, ResultListener {
    /**
     * Set by initialize; getInstance returns null until initialize has run.
     */
    private static FormRepository instance;

    /**
     * Replaces any existing instance, and constructing it also registers the new repository as a
     * credential state listener.
     */
    public static void initialize(FormDefinitionLoader definitionLoader) {
        instance = new FormRepository(definitionLoader);
    }
    public static FormRepository getInstance() { return instance; }
    private final static String TAG = FormRepository.class.getSimpleName();
    private FormDefinitionLoader definitionLoader;

    /**
     * Used by isKnownForm through getFormFileName, whereas getFormFile and listFormFiles take the
     * extension from the definition loader.
     */
    private String formExtension = ".htmlform";
    private Set<String> formNames = new HashSet<String>(); //Names of forms that are always accessible
    /**
     * Null means not built yet: getAllFormDetails builds it and clearCache resets it to null.
     * Access goes through lock.
     */
    private HashMap<String, Pair<FormDetails, String>> detailsCache = null; //Map of form id to pair<details, file version>
    /**
     * Held for the whole scan in getAllFormDetails, so other readers block while every form file
     * is parsed; Java monitors are reentrant, so nested synchronized calls on it are fine.
     */
    private final Object lock = new Object();
    /**
     * Delivers form list events; a null list reaches listeners as onFormsEmpty.
     */
    private final FormsListNotifier notifier = new FormsListNotifier();

    public FormRepository(FormDefinitionLoader definitionLoader)
    {
        this.definitionLoader = definitionLoader;

        // Because this runs in the constructor, credential changes reach refreshDetails even
        // before registerWith is called.
        CredentialsManager.getInstance().addStateListener(this);
    }
    /**
     * After this, each completed reference update arrives in onResult and triggers a rebuild of
     * the cache.
     */
    public void registerWith(ReferenceUpdateService referenceUpdateService) {
        referenceUpdateService.addUpdateListener(this);

    }

    public void setFormExtension(String formExtension) {
        this.formExtension = formExtension;
    }

    public void addFormName(String name)
    {
        formNames.add(name);
    }

    /**
     * Looks up the resource named by the id plus formExtension, e.g. the default extension gives
     * "<id>.htmlform".
     */
    public boolean isKnownForm(UUID id) {
        return ResourceFileManager.containsResource(getFormFileName(id));
    }


    /**
     * Goes through loadDetailsCache on the static instance, which builds the cache if it is absent
     * and then merges in the persisted JSON.
     */
    public void refresh()
    {
        this.instance.loadDetailsCache();
    }

    /**
     * Resolves the file from the id and hands it to the definition loader; detailsCache is not
     * consulted.
     */
    public FormDescriptor getForm(UUID id) throws UnknownFormException, IOException {
        File formFile = getFormFile(id);
        return loadFormDefinition(formFile);
    }

    /**
     * Searches the cached details for a form with this name and parses its Form element, throwing
     * UnknownFormException when no name matches.
     */
    public FormDescriptor getFormByName(String name) throws UnknownFormException, IOException {
        List<File> formFiles = listFormFiles();

        return findFormDefinition(formFiles, name);
    }

    /**
     * The cache entry is copied out under lock, so any parsing happens outside it; when the id is
     * not cached the full descriptor is loaded just for its name, and forms missing from the
     * resources get the localized unknown-type string.
     */
    public String getFormTypeName(UUID id) throws UnknownFormException, IOException {
        if (isKnownForm(id)) {
            Pair<FormDetails, String> cached = null;
            synchronized (lock) {
                if (detailsCache != null) {
                    cached = detailsCache.get(id.toString());
                }
            }
            if (cached != null) {

                return cached.getFirst().getName();
            } else {
                return this.getForm(id).getName();
            }
        } else {
            return AppContext.getContext().getString(R.string.business_unknown_form_type);
        }
    }

    /**
     * Copies the details out so callers can iterate without holding lock; detailsCache must be
     * non-null when this is called.
     */
    private List<FormDetails> snapshotDetails()
    {
        synchronized (lock) {
            List res = new ArrayList<FormDetails>();

            for (Pair<FormDetails, String> d : detailsCache.values()) {
                res.add(d.getFirst());
            }

            return res;
        }
    }

    /**
     * With a cache present this returns a snapshot. Otherwise it rebuilds under lock: it fires an
     * empty event first, parses every form file, drops entries with no file, persists the result
     * and fires the loaded list. On a rebuild it returns the list gathered during the scan.
     */
    public List<FormDetails> getAllFormDetails() throws UnknownFormException, IOException {
        List<FormDetails> result = new ArrayList<FormDetails>();
        AppLog.log(LogLevel.Information, "*** getAllFormDetails: log 100 ***");

        synchronized (lock) {
            if (detailsCache != null) {
                return snapshotDetails();
            } else {
                // The map starts empty here, so a cached entry below can be found only when an
                // earlier file in this same scan produced the same name.
                detailsCache = new HashMap<String, Pair<FormDetails, String>>();
                notifier.fire(new Event<List<FormDetails>>(this, null));

                List<File> formFiles = listFormFiles();
                List<String> filenames = new ArrayList<String>();
                for (File f : formFiles) {

                    // The key is the file name's text before "." as computed by
                    // StringUtils.substringBefore; for files named by form id this matches the
                    // id-string keys used by getFormTypeName and loadDetailsCache.
                    String formName = readFormName(f);
                    String fileVersionString = ResourceFileManager.getVersion(f.getName());
                    filenames.add(formName);

                    FormDetails details = null;
                    try {
                        if (detailsCache.containsKey(formName.toString())) {
                            Pair<FormDetails, String> det = detailsCache.get(formName);

                            // Same version: the parsed details are reused and only the access flag
                            // is recomputed, because it depends on the current session.
                            if (det.getSecond().equals(fileVersionString)) {
                                details = det.getFirst();
                                details.setCanAccess(canAccessForm(details.getName()));
                            } else {
                                details = loadFormDetails(f, formName, fileVersionString);
                            }
                        } else {
                            details = loadFormDetails(f, formName, fileVersionString);
                        }

                        result.add(details);
                    } catch (XmlPullParserException e) {
                        // Reported to Crashlytics only when the default crash-report setting is
                        // true; null counts as disabled.
                        Boolean logCatch = Settings.Defaults.getCrashReportsEnabled();
                        if (logCatch != null && logCatch) {
                            Crashlytics.logException(e);
                        }
                        Log.e(TAG, "Failed to load form: " + f + " - will attempt remaining forms");

                    }
                }

                //Remove any forms in our "cache" that are now missing
                for (Iterator<String> it = detailsCache.keySet().iterator(); it.hasNext(); ) {
                    String i = it.next();

                    // Keys are compared with the names found in this scan, so entries whose file
                    // has gone are dropped.
                    if (!filenames.contains(i)) {
                        it.remove();
                    }
                }

                // Saving also starts a thread through notifyListenersAsync, so listeners may
                // receive onFormsEmpty from that thread before or after the onFormsLoaded fired on
                // the next line.
                saveDetailsCache();
                notifier.fire(new Event<List<FormDetails>>(this, snapshotDetails()));
            }
        }
        return result;
    }

    /**
     * Parsing here is not wrapped in lock itself, but getAllFormDetails calls this while already
     * holding it.
     */
    private FormDetails loadFormDetails(File f, String formName, String fileVersionString) throws UnknownFormException, IOException, XmlPullParserException {
        FormDetails details;
        details = parseFormDetails(readFormXml(f), fileVersionString, f);
        synchronized (lock) {

            detailsCache.put(formName, new Pair<FormDetails, String>(details, fileVersionString));
        }
        return details;
    }

    /**
     * Stores only the FormDetails under "CachedFormDetails"; on load, each entry's version comes
     * back from the detail's filename version. commit writes synchronously. JSON errors are
     * printed and otherwise ignored, and listeners are notified either way.
     */
    private void saveDetailsCache() {
        SharedPreferences settings = AppContext.getContext().getSharedPreferences("appcache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        synchronized (lock) {
            try {
                List<FormDetails> detailsList = new ArrayList<FormDetails>(detailsCache.size());

                for (Pair<FormDetails, String> ref : detailsCache.values()) {
                    detailsList.add(ref.getFirst());
                }
                editor.putString("CachedFormDetails", FormDetails.toJsonArray(detailsList));
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        notifyListenersAsync();
    }


    /**
     * Reads the persisted JSON before taking lock, builds the cache from the files if it is null,
     * then overlays each persisted entry keyed by its id string with its stored filename version,
     * so persisted entries overwrite scanned ones with the same key.
     */
    private void loadDetailsCache() {

        SharedPreferences settings = AppContext.getContext().getSharedPreferences("appcache", Context.MODE_PRIVATE);

        String json = settings.getString("CachedFormDetails", null);

        synchronized (lock) {
            if (detailsCache == null) {
                try {
                    getAllFormDetails(); //Ensure cache is populated
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (json != null) {
                try {

                    List<FormDetails> details = FormDetails.fromJsonArray(json);

                    for (FormDetails d : details) {
                        detailsCache.put(d.getId().toString(), new Pair<FormDetails, String>(d, d.getFilenameVersion()));
                    }
                    notifyListenersAsync();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The event's value is null, which FormsListNotifier turns into onFormsEmpty; inside the
     * anonymous Thread, this is the thread, so the thread is the event source rather than the
     * repository.
     */
    private void notifyListenersAsync() {

        Thread t = new Thread() {
            @Override
            public void run() {
                notifier.fire(new Event<List<FormDetails>>(this, null));
            }
        };
        t.start();
    }

    /**
     * A missing resource becomes UnknownFormException with a localized message that includes the
     * id.
     */
    public File getFormFile(UUID id) throws UnknownFormException {

        File formFile;
        try {
            formFile = ResourceFileManager.resolveResource(id.toString()+definitionLoader.getFormFileExtension());
        } catch (FileNotFoundException e) {
            throw new UnknownFormException(AppContext.getContext().getString(R.string.business_form_definition_not_found, id));
        }
        return formFile;
    }

    private String getFormFileName(UUID id) {
        return id.toString() + this.formExtension;
    }



    /**
     * Expects xr on the root Form start tag, as readFormXml leaves it. It reads the root
     * attributes, then walks to the end of the document, and any Usage element sets the
     * unscheduled flag, with the last one winning. A missing or malformed id or version attribute
     * throws an unchecked exception from UUID.fromString or Integer.valueOf.
     */
    private FormDetails parseFormDetails(XmlPullParser xr, String fileVersionString, File file) throws IOException, XmlPullParserException {
        FormDetails details = new FormDetails();
        details.setId(UUID.fromString(xr.getAttributeValue(null, "id")));
        details.setName(xr.getAttributeValue(null, "name"));

        details.setNumericVersion(Integer.valueOf(xr.getAttributeValue(null, "version")));
        details.setCategory(xr.getAttributeValue(null, "category"));
        // parseBoolean gives false for a missing attribute or for any value other than "true",
        // ignoring case.
        details.setShowCreationDate(Boolean.parseBoolean(xr.getAttributeValue(null, "showCreationDate")));

        details.setFile(file);

        for (int i = xr.next(); i != XmlPullParser.END_DOCUMENT; i = xr.next()) {

            if (i == XmlPullParser.START_TAG) {
                if (xr.getName().equals("Usage")) {

                    details.setAllowUnscheduled(Boolean.valueOf(xr.getAttributeValue(null, "unscheduled")));
                }

            }
        }
        ;

        details.setCanAccess(canAccessForm(details.getName()));
        details.setFilenameVersion(fileVersionString);
        return details;
    }

    /**
     * Takes the first details entry whose name matches and reads its file line by line until a
     * line containing </script>. It cuts the text from the first "<Form" through the first
     * "</Form>" and parses it with a non-namespace-aware, non-validating DOM parser into a Form.
     * Parser and IO failures become UnknownFormException, and the elapsed time is logged whenever
     * a matching file is tried.
     */
    private FormDescriptor findFormDefinition(List<File> files, String formName) throws UnknownFormException, IOException {
        long timeStart = System.currentTimeMillis();

        for (FormDetails x : getAllFormDetails()) {
            if (formName.equals(x.getName())) {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(x.getFile()));
                StringBuilder formBuilder = new StringBuilder();
                try {

                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are appended without separators, so the markup is joined into a
                        // single line before parsing.
                        formBuilder.append(line);
                        //keep reading form definition until reached closing script tag
                        if (line.contains("</script>")){
                            break;
                        }
                    }

                    // If "<Form" is absent, indexOf gives -1 and substring throws
                    // StringIndexOutOfBoundsException.
                    String formString = formBuilder.substring(formBuilder.indexOf("<Form"));
                    // 7 is the length of "</Form>", so the closing tag is kept in the parsed text.
                    formString = formString.substring(0, formString.indexOf("</Form>")+7);

                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    documentBuilderFactory.setNamespaceAware(false);
                    documentBuilderFactory.setValidating(false);

                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    InputSource formInputSource = new InputSource(new StringReader(formString));
                    Document formDocument = documentBuilder.parse(formInputSource);

                    if (StringUtils.compare(formName, formName, true) == 0) {
                        Form form = new Form();
                        form.load(formDocument);
                        return form;
                    }
                }
                catch (ParserConfigurationException e)
                {
                    throw new UnknownFormException(AppContext.getContext().getString(R.string.business_error_loading_form_definition_from_file,formName), e);
                }
                catch (SAXException e)
                {
                    throw new UnknownFormException(AppContext.getContext().getString(R.string.business_error_loading_form_definition_from_file,formName), e);
                }
                catch (IOException e)
                {
                    throw new UnknownFormException(AppContext.getContext().getString(R.string.business_error_loading_form_definition_from_file,formName), e);
                }
                finally
                {
                    long timeEnd = System.currentTimeMillis();
                    long elapsed = timeEnd - timeStart;
                    AppLog.log(LogLevel.Information, "Time in getFormDefinitionFromName():  " + elapsed);
                    bufferedReader.close();
                }
            }
        }

        throw new UnknownFormException(AppContext.getContext().getString(R.string.business_form_type_unknown, formName));
    }

    /**
     * E.g. an extension of ".htmlform" gives the pattern "*.htmlform" for QuarantineFileFilter.
     */
    private String getFormSuffixPattern() {
        return "*" + definitionLoader.getFormFileExtension();
    }

    /**
     * listFiles returns null when the path is not a directory or cannot be read; that case is
     * logged and yields an empty list.
     */
    private List<File> listFormFiles() {
        List<File> files = new ArrayList<File>();

        File[] apkFiles = ResourceFileManager.getResourcesDirectory().listFiles(new QuarantineFileFilter(getFormSuffixPattern()));

        if (apkFiles != null) {
            for (File f : apkFiles) {
                files.add(f);
            }
        } else {
            Log.e(TAG, "Failed to find any form defs in directory: " + ResourceFileManager.getResourcesDirectory());
        }

        return files;
    }

    private String readFormName(File file) {
        return StringUtils.substringBefore(FileUtils.getName(file.getPath()), ".");

    }

    private FormDescriptor loadFormDefinition(File file) throws UnknownFormException, IOException {
        AppLog.log(LogLevel.Information,"Loading form definition for " + file);
        return definitionLoader.loadDefinition(file);
    }

    /**
     * Returns a pull parser already positioned on the root Form start tag. require throws
     * XmlPullParserException when the first event is anything else, e.g. when no "<Form" line was
     * found and the input is empty.
     */
    private XmlPullParser readFormXml(File file) throws UnknownFormException, XmlPullParserException {
        try {
            StringBuilder builder = new StringBuilder();
            readFormXmlInto(file, builder);
            XmlPullParser xr = Xml.newPullParser();
            xr.setInput(new StringReader(builder.toString()));
            xr.next(); // Move to the root element
            xr.require(XmlPullParser.START_TAG, null, "Form");

            return xr;

        } catch (IOException e) {
            throw new UnknownFormException(AppContext.getContext().getString(R.string.business_error_loading_form_definition_from_file,file), e);
        }
    }

    /**
     * Skips lines until one whose trimmed text starts with "<Form", then appends it and the
     * following lines up to and including the first line starting with "</Form". Lines are joined
     * without separators, and nothing is appended when no opening line exists.
     */
    private void readFormXmlInto(File file, StringBuilder builder) throws UnknownFormException {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            String line = "";
            while ((line = bufferedReader.readLine()) != null && !line.trim().startsWith("<Form")) {
            }

            if (line != null)
            {
                builder.append(line);
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                    // This test runs on the untrimmed line, so an indented closing tag does not
                    // stop the loop and reading continues to the end of the file.
                    if (line.startsWith("</Form")) {
                        break;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            throw new UnknownFormException(AppContext.getContext().getString(R.string.business_error_loading_form_definition_from_file,file), e);
        } catch (IOException e) {
            throw new UnknownFormException(AppContext.getContext().getString(R.string.business_error_loading_form_definition_from_file,file), e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable e) { /* ignored */}
            }

            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Throwable e) { /* ignored */}
            }
        }
    }

    /**
     * Names in formNames always pass and the localized unknown-type name never does. Any other
     * name needs the current session to hold the form-access permission for that name, and no
     * session means no access.
     */
    public boolean canAccessForm(String formName) {
        boolean result = false;

        if (formNames.contains(formName)) {
            result = true;
        } else if (!formName.equals(AppContext.getContext().getString(R.string.business_unknown_form_type))) {
            AuthSession session = CredentialsManager.getInstance().getCurrentCredentials();

            if (session != null) {
                result = session.hasPermission(Permissions.formAccess(formName));
            } else {
                result = false;
            }
        }

        return result;
    }




    /**
     * Runs on a new thread. Clearing sets the cache to null and deletes the stored JSON, so the
     * following loadDetailsCache usually finds no JSON and rebuilds from the files alone.
     */
    @Override
    public void onResult(UpdateResult result) {
        Thread t = new Thread() {
            @Override
            public void run() {
                clearCache();
                loadDetailsCache();
            }
        };
        t.start();
    }

    /**
     * The next getAllFormDetails call will do a full rescan of the form files.
     */
    public void clearCache()
    {
        synchronized (lock) {
            detailsCache = null;
            SharedPreferences settings = AppContext.getContext().getSharedPreferences("appcache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("CachedFormDetails");
            editor.commit();
        }
    }

    public void addListener(FormsListListener listener) {
        notifier.addListener(listener);

    }

    public void removeListener(FormsListListener listener) {
        notifier.removeListener(listener);
    }

    /**
     * Recomputes only the access flags, since they depend on the session, and does nothing before
     * the cache has been built.
     */
    private void refreshDetails()
    {
        synchronized (lock) {
            if (detailsCache != null) {
                for (Pair<FormDetails, String> detail : detailsCache.values()) {
                    FormDetails det = detail.getFirst();
                    det.setCanAccess(canAccessForm(det.getName()));
                }
                notifyListenersAsync();
            }
        }
    }

    /**
     * Reached through the registration with CredentialsManager made in the constructor.
     */
    @Override
    public void onCredentialStateChanged(ValidationState validationState) {
        refreshDetails();
    }
}
