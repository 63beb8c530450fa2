/*
 * View model for a single artist-details request: artistModel stores the id, toGetArtistDetails
 * sets a trigger, and getArtistDetailsRes re-runs the API call with that id under the key "id".
 */
package com.zentemex.chain.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.ArtistDetailsBean

class ArtistModel : BaseViewModel() {
    private val getArtistDetailsTri = MutableLiveData<Boolean>()

    private var userId = ""

    fun artistModel(id: String) {
        this.userId = id
    }

    /**
     * The default empty userId is sent as-is if artistModel was not called first.
     */
    val getArtistDetailsRes: LiveData<ApiResponse<ArtistDetailsBean>> = Transformations.switchMap(getArtistDetailsTri) {
        val map = HashMap<String, String>()
        map["id"] = userId
        api.getArtistDetails(map)
    }

    fun toGetArtistDetails() {
        getArtistDetailsTri.value = true
    }

}
