/*
 * Copies the forms, images and root-level dotted files bundled in the app's assets into the
 * resources directory, then copies each file of that directory into the work directory and clears
 * the form cache. deploy compares the installed versionCode with the one saved under the AppPrefs
 * key DeployedFormsVersion and returns early when nothing newer is installed. Otherwise it lists
 * the assets and finds those missing from disk or differing in length from the deployed copy. It
 * copies them while reporting percentages to the ProgressListener, deletes files no asset maps to,
 * and records the new version only if no copy failed.
 */
package com.renvaro.selfservice.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.renvaro.common.FileUtils;
import com.renvaro.business.FormRepository;
import com.renvaro.logging.AppLog;
import com.renvaro.logging.ResourceFileManager;
import com.renvaro.selfservice.ProgressListener;
import com.renvaro.selfservice.centralbeds.R;
import com.renvaro.services.logging.LogLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AssetDeployer
{
    private Context context;
    private ProgressListener progressListener;

    public AssetDeployer(Context context, ProgressListener progressListener)
    {
        this.context = context;
        this.progressListener = progressListener;
    }

    public void deploy()
    {
        // Mode 0 is Context.MODE_PRIVATE; saveDeployedVersion writes the same file and key.
        SharedPreferences appPrefs = context.getSharedPreferences("AppPrefs", 0);

        String deployedVersionString = appPrefs.getString("DeployedFormsVersion", null);

        // Skip deployment when the assets of this app version were already deployed
        if(deployedVersionString != null)
        {
            // An unparseable stored value leaves this at 0, so any installed versionCode above 0
            // forces a fresh deployment.
            int deployedVersion = 0;

            try
            {
                deployedVersion = Integer.parseInt(deployedVersionString);
            }
            catch(NumberFormatException ex)
            {
                //Do nothing.
            }

            try
            {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                // Example: a stored "12" with versionCode 12 returns here, while versionCode 13
                // falls through and redeploys; if the package lookup throws, deployment also
                // proceeds.
                if (packageInfo.versionCode <= deployedVersion)
                {
                    return;
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        boolean errorFlag = false;

        // newFiles holds asset paths to copy; expectedFiles holds the bare file name of every
        // asset and decides later which files on disk are kept.
        Set<String> newFiles = new HashSet<String>();
        Set<String> expectedFiles = new HashSet<String>();

        File root = ResourceFileManager.getResourcesDirectory();

        if(!root.exists())
        {
            root.mkdirs();
        }

        String[] path = null;

        List<String> filesInAssets = new ArrayList<String>();

        File[] filesInFileSystem;

        try
        {
            path = context.getAssets().list("forms");

            if(path != null)
            {
                for(String item : path)
                {
                    filesInAssets.add("forms/" + item);
                }
            }

            path = context.getAssets().list("images");

            if(path != null)
            {
                for(String item : path)
                {
                    filesInAssets.add("images/" + item);
                }
            }

            // Root-level entries without a dot are skipped, which keeps folder names such as forms
            // and images out of the list.
            path = context.getAssets().list("");

            if(path != null)
            {
                for (String item : path)
                {
                    if (item.contains("."))
                    {
                        filesInAssets.add(item);
                    }
                }
            }

            // This snapshot is taken before any delete or copy, and removeStaleFiles later walks
            // the same array.
            filesInFileSystem = ResourceFileManager.getResourcesDirectory().listFiles();

            //If no files exist this will be null
            if(filesInFileSystem == null)
            {
                filesInFileSystem = new File[0];
            }
        }
        catch (IOException e)
        {
            AppLog.logError(e, "Unable to deploy any resources");
            return;
        }

        for (String sourcePath : filesInAssets)
        {
            String filename = stripPath(sourcePath);
            // Added before the versioned-name check, so an unversioned asset's file is never
            // removed by removeStaleFiles even though it is never copied.
            expectedFiles.add(filename);

            if(!ResourceFileManager.isVersionedName(filename))
            {
                AppLog.log(LogLevel.Error, filename + " is not versioned name");
                continue;
            }

            // Files on disk with the same stripped name are treated as versions of this asset.
            String needleName = ResourceFileManager.stripVersion(filename);
            boolean needsCopying = true;

            if(filesInFileSystem != null)
            {
                for (File file : filesInFileSystem)
                {
                    String haystackName = ResourceFileManager.stripVersion(file.getName());

                    if (needleName.equals(haystackName))
                    {
                        if (filename.equals(file.getName()))
                        {
                            // Same exact name: copy only if the lengths differ, and stop scanning;
                            // other versions later in the array are left for removeStaleFiles.
                            needsCopying = !isUpToDate(sourcePath, file);
                            break;
                        }
                        else
                        {
                            // A different version of the same resource is deleted so it does not
                            // sit beside the asset's current versioned name.
                            file.delete();
                        }
                    }
                }
            }

            if(needsCopying)
            {
                // Also reached when no file with the stripped name exists at all.
                newFiles.add(sourcePath);
            }
        }

        String unpackingResources = context.getResources().getString(R.string.unpacking_resources);
        double progress = 0;
        double totalFiles = newFiles.size();
        if(newFiles.size() > 0)
        {
            progressListener.update(unpackingResources + "…");
        }

        for (String sourcePath : newFiles)
        {
            File dest = new File(root, stripPath(sourcePath));

            // The percentage is computed before the increment, so with 4 files the updates read
            // 0%, 25%, 50% and 75%.
            String value = unpackingResources + ": " + (int)((progress / totalFiles) * 100) + "%";

            progressListener.update(value);

            progress++;

            AppLog.log(LogLevel.Trace, "Creating asset: " + sourcePath);

            FileOutputStream fos = null;
            InputStream fis = null;

            try
            {
                fis = context.getAssets().open(sourcePath);

                // The old file is removed and recreated empty, so the append-mode stream below
                // writes from the start.
                if(dest.exists())
                {
                    //noinspection ResultOfMethodCallIgnored
                    dest.delete();
                }

                //noinspection ResultOfMethodCallIgnored
                dest.createNewFile();

                fos = new FileOutputStream(dest, true);

                int c;

                while ((c = fis.read()) != -1)
                {
                    fos.write(c);
                }
            }
            catch (IOException e)
            {
                AppLog.logError(e, "Unable to deploy asset " + sourcePath);

                // A failed copy leaves the stored version unchanged, so the next deploy call tries
                // again.
                errorFlag = true;
            }
            finally
            {
                if(fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                if(fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        errorFlag = true;
                    }
                }
            }
        }

        // Deletes each snapshot file whose name no asset produced.
        removeStaleFiles(filesInFileSystem, expectedFiles);

        if(errorFlag == false)
        {
            saveDeployedVersion();
        }

        // Runs even after copy errors, so the work directory gets whatever the resources directory
        // now holds.
        copyToStorage();

        FormRepository.getInstance().clearCache();
    }

    private void removeStaleFiles(File[] filesInFileSystem, Set<String> expectedFiles)
    {
        for (File file : filesInFileSystem)
        {
            if(!expectedFiles.contains(file.getName()))
            {
                file.delete();
            }
        }
    }

    private void copyToStorage()
    {
        File root = ResourceFileManager.getResourcesDirectory();

        File forms = ResourceFileManager.getWorkDirectory();

        if(!forms.exists())
        {
            forms.mkdirs();
        }

        File[] files = root.listFiles();

        // Each entry is copied under its own name; a failed copy is printed and the loop moves on
        // to the next file.
        for (File form : files)
        {
            File f = new File(forms, form.getName());

            try
            {
                FileUtils.copy(form, f);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void saveDeployedVersion()
    {
        try
        {
            SharedPreferences appPrefs = context.getSharedPreferences("AppPrefs", 0);
            String version = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);

            // commit writes synchronously, so the version is stored before deploy goes on.
            appPrefs.edit()
                .putString("DeployedFormsVersion", version)
                .commit();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Counts the file as current when its name matches the asset's and its length equals the byte
     * count available() reports on the opened asset stream; any IOException counts as out of date.
     */
    private boolean isUpToDate(String path, File file)
    {
        try
        {
            String name = stripPath(path);

            if (name.equals(file.getName()))
            {
                AssetManager.AssetInputStream ais
                    = (AssetManager.AssetInputStream) context.getAssets().open(path);

                long sourceFileLength = ais.available();
                ais.close();

                if (file.length() == sourceFileLength)
                {
                    return true;
                }
            }
        }
        catch (IOException e)
        {
            //ignore
        }

        return false;
    }

    /**
     * Returns the text after the last slash, so "forms/a.form" gives "a.form"; a value without a
     * slash comes back unchanged.
     */
    private static String stripPath(String value)
    {
        if(value.contains("/"))
        {
            String[] pathParts = value.split("/");
            value = pathParts[pathParts.length - 1];
        }

        return value;
    }
}
