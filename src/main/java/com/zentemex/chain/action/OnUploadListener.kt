/*
 * Callback pair reporting an uploaded URL string, or a deletion by list position.
 */
package com.zentemex.chain.action

interface OnUploadListener {
    fun onUpload(url: String)

    fun onDelete(position: Int)
}
