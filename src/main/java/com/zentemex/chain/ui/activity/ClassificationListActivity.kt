/*
 * Shows a paged two-column grid of collection items for one category, with pull-to-refresh and
 * load-more. initData reads the route extras, sets the header title, opens a loading dialog,
 * requests page 1 and then wires the refresh listeners. Every request goes through the view model,
 * and a single observer on getClassificationListRes handles each response. That observer fills or
 * extends the adapter and then closes both the refresh indicators and the loading dialog. pageNum
 * and isReOrLoad are shared between the listeners and setAdapter; they decide which page is
 * requested and which adapter method receives it.
 */
package com.zentemex.chain.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.model.ClassificationModel
import com.zentemex.chain.ui.adapter.ClassificationAdapter
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.CollectionBean
import com.belrerel.retrofit.entity.CollectionList
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

@Route(path = "/ui/ClassificationListActivity")
class ClassificationListActivity : BaseActivity<ClassificationModel>() {
    @Autowired
    @JvmField
    var childId: Int = 0

    @Autowired
    @JvmField
    var title: String? = ""
    private var collectionAdapter: ClassificationAdapter? = null
    private var collectionBean: CollectionBean? = null
    private var collectionList: MutableList<CollectionList>? = null

    /**
     * False after a pull-to-refresh and true after a load-more; setAdapter reads it to choose
     * between addListData and addLoadListData.
     */
    private var isReOrLoad = false

    private var pageSize: Int = 10
    /**
     * Refresh resets this to 1 and load-more adds 1, so with pageSize 10 the third load asks for
     * items 21 to 30.
     */
    private var pageNum: Int = 1
    override fun getViewModel() = ClassificationModel()
    override fun initData() {
        // This must run before title and childId are read; without it childId stays 0 and the
        // header shows the empty default.
        ARouter.getInstance().inject(this)
        findViewById<TextView>(R.id.tv_center_text).text = title
        openLoadingDialog()
        getClassification()
        setRefresh()
    }

    /**
     * Every call sends the current paging values to the model before starting the request, so
     * listeners must update pageNum and isReOrLoad before calling this.
     */
    private fun getClassification() {
        mViewModel!!.apply {
            classificationModel(childId, pageNum, pageSize)
            toGetClassificationList()
            // The activity's one model answers every request; its observer is added once.
            if (getClassificationListRes.hasObservers()) return
            getClassificationListRes.observe(this@ClassificationListActivity,
                Observer<ApiResponse<CollectionBean>> {
                    // "111111" takes the data and rebuilds or extends the list, while "000000"
                    // only shows the server message; any other code skips both branches.
                    when (it.code) {
                        "111111" -> {
                            collectionBean = it.data
                            collectionList = collectionBean?.data
                            setAdapter()
                        }
                        "000000" -> ToastUtils.customToast(it.msg ?: "")

                    }
                    // Runs for every response code, so the refresh spinner and loading dialog
                    // close even when a request returns no data.
                    finishRefresh()
                    closeLoadingDialog()
                })
        }
    }

    private fun setAdapter() {
        // A null or empty page, including one returned by load-more, hides the list and shows the
        // empty layout.
        if (!collectionList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_classification_list).visibility = View.VISIBLE
            // Only the first non-empty page creates the two-column layout manager and adapter;
            // later pages go to the existing adapter.
            if (collectionAdapter == null) {
                findViewById<RecyclerView>(R.id.rv_classification_list).layoutManager =
                    GridLayoutManager(this, 2)
                collectionAdapter = ClassificationAdapter(this, collectionList)
                findViewById<RecyclerView>(R.id.rv_classification_list).adapter =
                    collectionAdapter
            } else {
                if (isReOrLoad) {
                    collectionAdapter?.addLoadListData(collectionList)
                } else {
                    collectionAdapter?.addListData(collectionList)
                }
                finishRefresh()
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_classification_list).visibility = View.GONE
        }
    }

    private fun setRefresh() {
        // Stops load-more from firing when the items do not fill the screen.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMoreWhenContentNotFull(
            false)
        //listener
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                isReOrLoad = false
                getClassification()
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more only proceeds when the last response reported hasNextPage equal to 1;
                // otherwise it shows the bottom text and closes the load-more indicator.
                if (collectionBean != null && collectionBean?.hasNextPage == 1) {
                    pageNum += 1
                    isReOrLoad = true
                    getClassification()
                } else {
                    val bottomText = resources.getString(R.string.bottom_text)
                    ToastUtils.showShortToast(bottomText)
                    finishRefresh()
                }
            }
        })
    }

    /**
     * Ends both the refresh and the load-more indicator, so one call works whichever gesture
     * started the request.
     */
    private fun finishRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }


    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_back -> finish()
            else -> {
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_classification_list

}
