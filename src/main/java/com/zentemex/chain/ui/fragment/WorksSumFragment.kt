/*
 * Uses the artist sort layout and holds a private request that stores an ArtistSortBean from
 * getArtistSortRes when the code is "111111". Its initData, initListener, onClick and lazyLoadData
 * overrides are empty, and newInstance puts only a title argument into the bundle.
 */
package com.zentemex.chain.ui.fragment

import android.os.Bundle
import android.view.View
import com.zentemex.chain.R
import com.zentemex.chain.model.SortModel
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.entity.ArtistSortBean

class WorksSumFragment : BaseFragment<SortModel>() {

    private var artistSortBean: ArtistSortBean? = null


    override fun getLayoutId(): Int = R.layout.fragment_artist_sort
    override fun getViewModel(): SortModel = SortModel()

    override fun initData() {}

    override fun initListener() {}


    /**
     * Unlike NameSortFragment, this calls toGetArtistSort without setting page or index on the new
     * model.
     */
    private fun getWorksSum() {
        val viewModel = getViewModel()
        viewModel.toGetArtistSort()
        viewModel.getArtistSortRes.observe(this) {
            when (it.code) {
                "111111" -> {
                    // Stores the response only; nothing here puts it on screen.
                    artistSortBean = it.data
                }
                "000000" -> ToastUtils.customToast(it.msg ?: "")
            }
        }
    }

    override fun onClick(v: View?) {}

    override fun lazyLoadData() {}


    companion object {

        /**
         * Only "title" goes into the arguments; no index is passed.
         */
        fun newInstance(title: String): WorksSumFragment {

            val args = Bundle()
            args.putString("title", title)

            val fragment = WorksSumFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
