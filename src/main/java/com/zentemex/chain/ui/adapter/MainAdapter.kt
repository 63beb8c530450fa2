/*
 * Backs a fragment pager with a replaceable list of fragments, and keeps only the current page's
 * fragment in the resumed state. setMList swaps the list without notifying. Because
 * getItemPosition always returns POSITION_NONE, a following notifyDataSetChanged makes the pager
 * rebuild every page from the new list.
 */
package com.zentemex.chain.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class MainAdapter(fm: FragmentManager?, list: MutableList<out Fragment>) : FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){

    private var mList: MutableList<out Fragment>

    fun getMList(): List<Fragment>{
        return mList
    }

    fun setMList(mList: MutableList<out Fragment>){
        this.mList = mList
    }

    override fun getItem(position: Int): Fragment {
        return mList[position]
    }

    override fun getCount(): Int {
        return mList.size
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    init {
        mList = list
    }
}
