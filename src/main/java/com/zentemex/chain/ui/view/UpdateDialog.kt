/*
 * Collects the force flag, the log text and the download address through a chained Builder. show
 * then passes the log and the flag to DialogUtils.versionUpdateDialog, along with a click handler.
 */
package com.zentemex.chain.ui.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zentemex.chain.R
import com.zentemex.chain.utils.DialogUtils

/**
 * The update prompt: DialogUtils.versionUpdateDialog shows the log, and its update button opens
 * the download address.
 */
class UpdateDialog {

    class Builder(private val context: Context?) {
        private var forceUpdate = false
        private var updateLog = ""
        private var downloadUrl = ""

        fun setForceUpdate(forceUpdate: Boolean) = apply { this.forceUpdate = forceUpdate }

        fun setUpdateLog(updateLog: String) = apply { this.updateLog = updateLog }

        fun setDownloadUrl(downloadUrl: String) = apply { this.downloadUrl = downloadUrl }

        fun show() {
            // Only a click on the view with id tv_update acts here; clicks on other views do
            // nothing in this handler.
            DialogUtils.versionUpdateDialog(context, updateLog, forceUpdate) { view, _ ->
                if (view.id == R.id.tv_update) {
                    // Opens the address as an ACTION_VIEW intent. With a null context, nothing is
                    // started.
                    context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
                }
            }
        }
    }
}
