/*
 * Shows an artist's description and picture from an ArtistDetailsBean passed in the fragment's
 * arguments. newInstance stores the bean under "data". initData, which BaseFragment runs on the
 * first resume of each view, reads the bean back and fills the text view and the image.
 */
package com.zentemex.chain.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zentemex.chain.R
import com.zentemex.chain.model.ArtistModel
import com.bumptech.glide.Glide
import com.belrerel.retrofit.entity.ArtistDetailsBean

class ArtistIntroduceFragment : BaseFragment<ArtistModel>() {

    private var bean: ArtistDetailsBean? = null

    companion object {
        /**
         * Packs the title and the bean into the arguments bundle, so the bean must be Serializable
         * and is kept when the fragment is recreated.
         */
        fun newInstance(strTitle: String?, bean: ArtistDetailsBean?): ArtistIntroduceFragment {
            val bundle = Bundle()
            bundle.putString("title", strTitle)
            bundle.putSerializable("data", bean)
            val artistIntroduceFragment = ArtistIntroduceFragment()
            artistIntroduceFragment.arguments = bundle
            return artistIntroduceFragment
        }
    }

    override fun getViewModel(): ArtistModel = ArtistModel()

    override fun getLayoutId(): Int = R.layout.fragment_artist_introduce

    override fun initData() {
        // A missing value, or one of another type, leaves bean null, and the description then
        // shows empty text.
        bean = arguments?.getSerializable("data") as? ArtistDetailsBean
        initArtistIntroduce()
    }

    private fun initArtistIntroduce() {
        requireView().findViewById<TextView>(R.id.tv_introduce).text = bean?.artistDesc

        // Glide shows the same grey drawable while loading and when loading fails.
        Glide.with(requireContext())
            .load(bean?.artistImage)
            .placeholder(R.drawable.bg_f0f0f0_0)
            .error(R.drawable.bg_f0f0f0_0)
            .into(requireView().findViewById<ImageView>(R.id.iv_artist_picture))
    }

    override fun initListener() {

    }

    override fun lazyLoadData() {

    }

    override fun onClick(v: View?) {

    }

}
