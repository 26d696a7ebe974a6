/*
 * Clears the download directory at the start of an update, then moves to IdentifyingState, or to a
 * FailedState when the deletion fails. Either way process ends by returning super.process after
 * setting the next state.
 */
package com.renvaro.business.referenceupdate;

import java.io.File;
import java.io.FileNotFoundException;

import com.renvaro.common.FileUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

/**
 * Remove any previously downloaded files
 *
 */
class RemoveOldFilesState extends UpdateState {

    @Override
    public String getDescription() {
        return AppContext.getContext().getString(R.string.business_removing_old_files);
    }

    @Override
    public boolean process(UpdateContext context) {
        try {
            File downloadDirectory = UpdateContext.getDownloadDirectory();
            if (downloadDirectory.exists()) {
                AppLog.log("ReferenceUpdate.UpdateState", LogLevel.Trace, AppContext.getContext().getString(R.string.business_deleting_download_directory));
                // clear out the downloads folder
                if (!FileUtils.delete(downloadDirectory, true)) {
                    // A failed recursive delete is raised as FileNotFoundException so the single
                    // catch below routes it to FailedState, with this state passed along.
                    throw new FileNotFoundException();
                }
            }

            context.setState(new IdentifyingState());

        } catch (FileNotFoundException e) {
            AppLog.log("ReferenceUpdate.UpdateState", LogLevel.Error, AppContext.getContext().getString(R.string.business_delete_download_directory_failed));
            context.setState(new FailedState(R.string.business_delete_download_directory_failed, e, this));
        }
        return super.process(context);
    }
}
