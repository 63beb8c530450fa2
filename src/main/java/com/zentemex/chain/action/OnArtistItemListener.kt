/*
 * Callback invoked with the ArtistSort entry that was picked.
 */
package com.zentemex.chain.action

import com.belrerel.retrofit.entity.ArtistSort

interface OnArtistItemListener {
    fun onArtistItem(item: ArtistSort)
}
