/*
 * Keeps the reference data in the work directory in step with the resource files listed by
 * ResourceFileManager. checkIntegrity compares each listed resource by MD5 with the work file of
 * the same name, and copies the resource again when that file is missing, differs or cannot be
 * read; refreshWorkingDirectory instead clears the work directory and copies every listed
 * resource. Both find the source file through resolveDescriptor and copy it with FileUtils.copy.
 */
package com.renvaro.business.referenceupdate;

import android.util.Log;

import com.renvaro.common.FileUtils;
import com.renvaro.logging.AppLog;
import com.renvaro.logging.ResourceFileManager;
import com.renvaro.services.logging.LogLevel;
import com.renvaro.services.referencedata.ReferenceUpdateFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReferenceDataChecker {
    private static final String TAG = ReferenceDataChecker.class.getSimpleName();

    /**
     * Compares the integrity of the ref data owned by Android Context with that of in memory resource manifest.
     * Does that by comparing MD5 checksums.
     *
     * @return true if a missing or mismatched file could not be copied again
     */
    protected static boolean checkIntegrity() {
        long start = System.currentTimeMillis();
        boolean integrityCompromised = false;
        List<ReferenceUpdateFile> updateFiles = ResourceFileManager.listResources();
        Map<String,File> existing = new HashMap<String, File>();

        // Work files are indexed by bare name, so each resource is matched on the last component
        // of its file name only.
        for(File f: ResourceFileManager.getWorkDirectory().listFiles()){
            existing.put(f.getName(),f);
        }

        for(ReferenceUpdateFile ruf : updateFiles){
            // correct becomes true only when both digests are computed and match.
            boolean correct = false;

            if(existing.containsKey(new File(ruf.getFileName()).getName())){
                try {
                    // The work copy is hashed first and then the resolved resource file;
                    // Arrays.equals compares the two digests byte by byte.
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    InputStream is = new FileInputStream(existing.get(new File(ruf.getFileName()).getName()));
                    DigestInputStream dis = new DigestInputStream(is, digest);
                    readFully(dis);
                    byte[] currentChecksum = digest.digest();
                    dis.close();

                    //re-calculate the checksum for the file from resources:
                    File actualFile = ResourceFileManager.resolveDescriptor(ruf);
                    digest = MessageDigest.getInstance("MD5");
                    is = new FileInputStream(actualFile);
                    dis = new DigestInputStream(is, digest);
                    readFully(dis);
                    byte[] actualChecksum = digest.digest();
                    dis.close();

                    if(Arrays.equals(currentChecksum,actualChecksum))
                        correct = true;
                    else
                        AppLog.log(LogLevel.Warning, "Found file for " + ruf.getFileName() + " but MD5 sum did not match");

                }catch (Exception e){
                    // A read or digest failure is only logged and leaves correct false, so the
                    // resource is copied again below.
                    AppLog.log(LogLevel.Error, "Found file for " + ruf.getFileName() + " but got exception " + e.getClass() + " and message " + e.getMessage());
                }

            }

            // Missing, mismatched and unreadable files all reach this copy, which targets the work
            // directory under the resource's full file name.
            if(!correct){
                try {
                    File fromFile = ResourceFileManager.resolveDescriptor(ruf);
                    File toFile = new File(ResourceFileManager.getWorkDirectory(),ruf.getFileName());
                    AppLog.log(LogLevel.Trace, String.format("Copying %1$s (%2$s) from %3$s to %4$s",ruf.getFileName(),ruf.getVersion(),fromFile,toFile));
                    FileUtils.copy(fromFile,toFile);
                }catch(Exception e){
                    // The first failed copy ends the check at once: later resources are not
                    // examined and the timing below is not logged.
                    integrityCompromised = true;
                    return integrityCompromised;
                }

            }
        }

        long end = System.currentTimeMillis();
        AppLog.log(LogLevel.Information, "Checking ref data integrity took: " + (end - start) + "msec");
        return integrityCompromised;
    }

    // Reads the stream to its end so that a wrapping DigestInputStream sees every byte.
    private static void readFully(InputStream is) throws IOException {
        byte[] buffer = new byte[8192];
        while (is.read(buffer) != -1) {
            // keep reading
        }
    }

    /**
     * Refreshes/replaces the working directory with copies of the listed resources.
     */
    protected static void refreshWorkingDirectory() throws IOException{
        Log.v(TAG, "Refreshing working directory...");
        FileUtils.delete(ResourceFileManager.getWorkDirectory(), true);
        ResourceFileManager.getWorkDirectory().mkdir();

        List<ReferenceUpdateFile> updateFiles =
                ResourceFileManager.listResources();

        // Every listed resource is copied with no comparison; an exception from any copy stops the
        // loop and reaches the caller, so the resources after it are not copied.
        for(ReferenceUpdateFile file : updateFiles){
            File fromFile = ResourceFileManager.resolveDescriptor(file);
            File toFile = new File(ResourceFileManager.getWorkDirectory(),file.getFileName());
            Log.v(TAG, String.format("Copying %1$s (%2$s) from %3$s to %4$s",file.getFileName(),file.getVersion(),fromFile,toFile));
            FileUtils.copy(fromFile, toFile);
        }

        Log.v(TAG, "Refresh completed.");
    }


}
