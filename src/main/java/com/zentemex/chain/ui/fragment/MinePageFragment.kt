/*
 * Runs the user's own profile page: a header with name, introduction, follow and fan counts and
 * avatar, plus a two-column grid of the user's works with pull-to-refresh and paged load-more.
 * Each visit to the page reloads page one of the works. Every works response then requests the
 * header data, stops the refresh spinner and closes the loading dialog, so both parts of the
 * screen update together. The paging state (pageNum, isReOrLoad, collectionList) is shared between
 * the refresh, load-more and resume paths. Tapping publish needs real-name verification: an auth
 * token is fetched, the verification SDK runs, and a pass is reported to the server before the
 * local verified flag is set.
 */
package com.zentemex.chain.ui.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.security.realidentity.RPEventListener
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import com.zentemex.chain.NftApplication
import com.zentemex.chain.R
import com.zentemex.chain.model.MineModel
import com.zentemex.chain.ui.adapter.CollectionAdapter
import com.zentemex.chain.utils.DialogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.isApkInDebug
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.framework.utils.reStartApp
import com.belrerel.retrofit.entity.CollectionBean
import com.belrerel.retrofit.entity.CollectionList
import com.belrerel.retrofit.entity.MyIndexBean
import com.belrerel.retrofit.entity.UserInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MinePageFragment: BaseFragment<MineModel>() {

    /**
     * Header data from the last successful index response, also handed to the personal center
     * screen; it stays null until the first success.
     */
    private var mineBean: MyIndexBean? = null
    /**
     * Last works page received; its hasNextPage decides whether load-more may fetch another page.
     */
    private var collectionBean: CollectionBean? = null
    /**
     * All works currently shown, built up across load-more pages and replaced on refresh.
     */
    private var collectionList: MutableList<CollectionList>? = null
    private var worksAdapter: CollectionAdapter? = null

    //是否释放刷新或者加载更多
    private var isReOrLoad:Boolean = false
    private var hasLoad:Boolean = false
    private var pageSize: Int = 10
    /**
     * One-based page index: reset to 1 on refresh and on resume, and raised by one per load-more,
     * so two load-mores request page 3 of size 10.
     */
    private var pageNum:Int = 1
    /**
     * Auth token from the server, passed to RPVerify.start.
     */
    private var token: String? = ""

    companion object {
        /**
         * Builds the fragment with the given title stored under the "title" argument key.
         */
        fun newInstance(title: String): MinePageFragment {
            val args = Bundle()
            args.putString("title", title)
            val fragment = MinePageFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun onClick(v: View?) {
        // Drops rapid repeated taps, so one quick double tap opens a screen once.
        if (isDoubleClick()) return

        when (v?.id) {
            R.id.iv_right_icon -> ARouter.getInstance().build("/ui/SettingActivity").navigation()

            R.id.rl_income_details -> ARouter.getInstance().build("/ui/InExDetailsActivity").navigation()

            R.id.rl_all_order -> ARouter.getInstance().build("/ui/MyOrderActivity").navigation()

            R.id.rl_my_sell -> ARouter.getInstance().build("/ui/MySellActivity").navigation()

            R.id.tv_to_publish -> {
                // Unverified users go through verification first. That flow never opens the chain
                // screen, so publishing needs another tap once the verified status has been
                // stored.
                if (!UserInfo.instance.getVerifyStatus()){
                    startRealVerify()
                }else{
                    goChain()
                }
            }

            // Passes mineBean, which is still null if the header has not loaded yet.
            R.id.rl_personal_center -> ARouter.getInstance().build("/ui/PersonalCenterActivity")
                .withSerializable("data",mineBean).navigation()
        }
    }

    override fun initListener() {
        view!!.findViewById<ImageView>(R.id.iv_right_icon).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.rl_personal_center).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_to_publish).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.rl_income_details).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.rl_my_sell).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.rl_all_order).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.rl_my_sell).setOnClickListener(this)

        // Only debug builds react to a long press: the environment dialog, once confirmed, clears
        // the user, closes every activity and restarts the app. Returning true consumes the long
        // press, so the normal click does not fire afterwards.
        view!!.findViewById<ImageView>(R.id.iv_right_icon).setOnLongClickListener(object: View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (isApkInDebug(context!!)) {
                    DialogUtils.changeEnvDialog(context, object : DialogUtils.OnDialogClickListener{
                        override fun onClick(view: View, dialog: AlertDialog) {
                            //清空用户信息
                            UserInfo.instance.clean()
                            //清空Activity
                            NftApplication.application.removeAllActivity()
                            //重新启动
                            reStartApp(context!!)
                            dialog.dismiss()
                        }
                    })
                }
                return true
            }
        })
    }

    override fun initData() {
        // Paired with unregister in onDestroy. EventBus throws if the same subscriber is
        // registered twice or has no @Subscribe method, and minePageEvent meets the second
        // condition.
        EventBus.getDefault().register(this)
        initTitleBar()
        // This dialog is closed by the works observer once the first request, started from
        // onResume, has answered.
        openLoadingDialog()
        setRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Coming back starts again from the first page, so a loaded-more list is not added to
        // twice.
        pageNum = 1
        isReOrLoad = false
        getMyProducts()
    }

    /**
     * Loads the header data and is called after every works response. "111111" fills the header,
     * "000000" shows the server message, and any other code is ignored.
     */
    private fun getMyIndex(){
        with(getViewModel()) {
            getMyIndex()
            getMyIndexRes.observe(this@MinePageFragment){
                when(it.code) {
                    "111111" -> {
                        mineBean = it?.data
                        setMyIndex()
                    }

                    "000000" -> {
                        ToastUtils.customToast(it?.msg?:"")
                    }
                }
            }
        }
    }

    private fun getMyProducts(){
        with(getViewModel()) {
            mineModel(pageNum,pageSize)
            toGetMyProducts()
            // getViewModel creates a new MineModel on each call, so this observer is bound to this
            // request's own LiveData for the fragment's lifecycle.
            getMyProductsRes.observe(this@MinePageFragment){
                when(it.code){
                    "111111" -> {
                        collectionBean = it?.data
                        // A load-more page is added after the works already shown; a refresh
                        // replaces them. The adapter below is rebuilt from the list.
                        collectionList = if (isReOrLoad) collectionList?.apply { addAll(collectionBean!!.data) } else collectionBean?.data
                        view!!.findViewById<TextView>(R.id.tv_products).text = ("作品库 "+collectionBean?.count)
                        setAdapter()
                    }
                    "000000" -> {
                        ToastUtils.customToast(it.msg?:"")
                    }
                }

                // These steps run for every response code, so the spinner and the loading dialog
                // also stop after a failure.
                hasLoad = true
                this@MinePageFragment.getMyIndex()
                finishRefresh()
                closeLoadingDialog()
            }
        }
    }

    private fun setMyIndex(){
        mineBean?.let {
            view!!.findViewById<TextView>(R.id.tv_artist_name).text = it.name
            view!!.findViewById<TextView>(R.id.tv_artist_introduce).text = it.introduce
            view!!.findViewById<TextView>(R.id.tv_attention_sum).text = it.followCount.toString()
            view!!.findViewById<TextView>(R.id.tv_fans_sum).text = it.fansCount.toString()
            // The avatar shows the default icon while loading and when loading fails. RESOURCE
            // caches the decoded, transformed image on disk.
            Glide.with(context!!)
                .load(it.avatar)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.iv_avatar_icon)
                .placeholder(R.drawable.iv_avatar_icon)
                .into(view!!.findViewById<CircleImageView>(R.id.iv_artist_head))
        }
    }

    /**
     * 初始化标题栏
     */
    private fun initTitleBar(){
        // The shared title bar hides back and turns its right icon into the settings button that
        // onClick handles.
        view!!.findViewById<ImageView>(R.id.iv_left_back).visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.iv_right_icon).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.iv_right_icon).setImageResource(R.drawable.iv_setting_icon)
        view!!.findViewById<TextView>(R.id.tv_center_text).text = resources.getString(R.string.me)
    }

    override fun getViewModel(): MineModel {
        // A fresh model per call keeps each request's LiveData apart, so an observer added by an
        // earlier call does not receive later results.
        return MineModel()
    }

    /**
     * 我的作品展示
     */
    private fun setAdapter(){
        // Null or empty shows the empty placeholder in place of the grid.
        if (!collectionList.isNullOrEmpty()){
            view!!.findViewById<LinearLayout>(R.id.ll_portfolio_empty).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.rv_portfolio).visibility = View.VISIBLE

            view!!.findViewById<RecyclerView>(R.id.rv_portfolio).layoutManager =
                GridLayoutManager(context, 2)

            // The adapter is recreated from the whole list on every response and is not updated in
            // place.
            worksAdapter = CollectionAdapter(context!!,collectionList)
            view!!.findViewById<RecyclerView>(R.id.rv_portfolio).adapter = worksAdapter
        }else{
            view!!.findViewById<LinearLayout>(R.id.ll_portfolio_empty).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.rv_portfolio).visibility = View.GONE
        }
    }

    /**
     * 刷新控件
     */
    private fun setRefresh(){
        // Turns off load-more when the content does not fill the screen, so a short first page
        // cannot trigger it.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMoreWhenContentNotFull(false)

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            isReOrLoad = false
            getMyProducts()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Only a value of exactly 1 means more pages. Any other value, or no response yet, is
            // treated as the last page, which shows the bottom toast and stops the footer.
            if (collectionBean?.hasNextPage == 1){
                pageNum++
                isReOrLoad = true
                getMyProducts()
            }else{
                ToastUtils.showShortToast(resources.getString(R.string.bottom_text))
                finishRefresh()
            }
        }
    }

    private fun finishRefresh(){
        // Finishes both the refresh and the load-more animations, so one helper serves both
        // listeners and the response observer.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    /**
     * EventBus delivers posted TypeEvent objects here on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun minePageEvent(event: TypeEvent){
        event.type
    }

    private fun goChain(){
        // Opens the chain screen with a fixed title and the type "BAIDU".
        ARouter.getInstance().build("/ui/AuthorWorksChainActivity")
            .withString("title","作者本人作品上链")
            .withString("type","BAIDU")
            .navigation()
    }

    /**
     * 初始化身份认证SDK
     */
    private fun startRealVerify(){
        //获取token
        with(getViewModel()) {
            // The dialog opens before the token request and closes after any response code. Only
            // "111111" carries a token on to the SDK.
            openLoadingDialog()
            authTokenModel()
            getAuthToken.observe(this@MinePageFragment){
                when(it.code){
                    "111111" -> {
                        token = it?.data
                        initVerifySdk()
                    }

                    "000000" -> {
                        ToastUtils.customToast(it?.msg?:"")
                    }
                }
                closeLoadingDialog()
            }
        }
    }

    private fun initVerifySdk(){
        // The SDK reports its outcome in onFinish. A pass reports to the server, a fail shows a
        // toast, and AUDIT_NOT does nothing.
        RPVerify.start(mContext!!, token, object: RPEventListener() {
            override fun onFinish(
                auditResult: RPResult,
                code: String,
                msg: String
            ) {
                when(auditResult){
                    //认证通过
                    RPResult.AUDIT_PASS -> {
                        //更新用户实名认证状态
                        updateAuthStatus()
                        ToastUtils.customToast("认证成功")
                    }
                    //认证不通过
                    RPResult.AUDIT_FAIL -> ToastUtils.customToast("认证失败")
                    RPResult.AUDIT_NOT -> { }

                }
            }
        })
    }

    /**
     * 用户实名认证
     */
    private fun updateAuthStatus(){
        // The local verified flag is set only on "111111". The real-name result is then fetched
        // whatever the code.
        with(getViewModel()) {
            updateAuthStatus()
            getUpdateAuthStatus.observe(this@MinePageFragment){
                when(it.code){
                    "111111" -> {
                        UserInfo.instance.setVerifyStatus(true)
                    }

                    "000000" -> {
                        ToastUtils.customToast(it.msg?:"")
                    }
                }
                getRealNameAuthResult()
            }
        }
    }

    private fun getRealNameAuthResult(){
        with(getViewModel()){
            toGetRealNameAuth()
            getRealNameAuthRes.observe(this@MinePageFragment){ }
        }
    }

    /**
     * Nothing is deferred here, because initData and onResume do the loading.
     */
    override fun lazyLoadData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the EventBus registration made in initData.
        EventBus.getDefault().unregister(this)
    }
}
