/*
 * Keeps a private copy of the bundled JavaScript assets in a jscript folder under the app's files
 * directory, and lists that folder. The constructor runs the version check first, which may delete
 * and re-copy the files, and only then lists the folder, so the list reflects any fresh copy. The
 * copied version is stored in shared preferences under ScriptVersion.
 */
package com.renvaro.forms.javascript;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ScriptFileLoader {
    private Context appContext;
    private List<File> scriptFiles = new ArrayList<>();
    // version of the bundled asset scripts; older stored versions are replaced
    private static final int VERSION = 14;
    public ScriptFileLoader(Context appContext) {
        this.appContext = appContext;
        upgradeScripts();
        for (File file : scriptDirectory().listFiles()) {
            scriptFiles.add(file);
        }
    }
    public List<File> getScriptFiles() {
        return scriptFiles;
    }
    private File scriptDirectory() {
        // The folder is created on demand at each call, so callers can list or write into it
        // without checking first.
        File scriptPath = new File(appContext.getFilesDir().toString() + File.separator + "jscript");
        if (!scriptPath.exists()) scriptPath.mkdirs();
        return scriptPath;
    }
    private void upgradeScripts() {
        SharedPreferences config = appContext.getSharedPreferences("JavascriptPrefs", Context.MODE_PRIVATE);
        int currentVersion;
        try {
            currentVersion = config.getInt("ScriptVersion", -1);
        } catch (ClassCastException e) {
            // Stored value has the wrong type; discard it.
            config.edit().remove("ScriptVersion").commit();
            currentVersion = -1;
        }
        // Example: no stored value (-1) copies without purging; a stored 13 purges and then
        // copies; a stored 14 or higher does neither and only rewrites the version.
        boolean purgeScripts = (currentVersion != -1 && currentVersion < VERSION);
        boolean copyScripts = (purgeScripts || currentVersion == -1);
        if (purgeScripts) {
            try {
                deleteScripts();
            } catch (IOException e) {
                // A failed purge is only logged, and the copy still runs over whatever files
                // remain.
                e.printStackTrace();
            }
        }
        if (copyScripts) {
            try {
                copyAssetScripts();
            } catch (IOException e) {
                e.printStackTrace();
                // Returning before the version is saved keeps the old stored value, so the next
                // loader repeats the purge or copy.
                return;
            }
        }
        SharedPreferences.Editor configEditor = config.edit();
        configEditor.putInt("ScriptVersion", VERSION);
        configEditor.commit();
    }
    private void deleteScripts() throws IOException {
        for (File file : scriptDirectory().listFiles()) {
            // Stops at the first file that cannot be deleted, and leaves the later files in place.
            if (!file.delete()) {
                throw new IOException("Could not delete " + file.toString());
            }
        }
    }
    private void copyAssetScripts() throws IOException {
        for (String filename : appContext.getAssets().list("javascript")) {
            // Only names ending in .js are copied; other assets in the folder are ignored.
            if (filename.endsWith(".js")) {
                writeScriptFile(filename, readAssetText("javascript/" + filename));
            }
        }
    }
    private synchronized void writeScriptFile(String filename, String data) throws IOException {
        File file = new File(scriptDirectory(), filename);
        file.createNewFile();
        FileWriter output = new FileWriter(file);
        BufferedWriter writer = new BufferedWriter(output);
        writer.write(data);
        writer.close();
    }
    private String readAssetText(String filename) throws IOException {
        StringBuilder result = new StringBuilder();
        InputStream input = appContext.getAssets().open(filename);
        Reader reader = new InputStreamReader(input, "UTF-8");
        BufferedReader buffer = new BufferedReader(reader);
        String line;
        while ((line = buffer.readLine()) != null) {
            // Each line is ended again with the platform separator, so line endings are normalised
            // and non-empty text ends with one separator.
            result.append(line).append(System.getProperty("line.separator"));
        }
        buffer.close();
        return result.toString();
    }
}
