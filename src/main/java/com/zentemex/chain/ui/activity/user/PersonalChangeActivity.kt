/*
 * Lets the user edit either their personal introduction or their name on one screen and save it to
 * the server. initData injects the routed extras. initTitleBar then rereads the intent, picks the
 * mode from type and prefills the matching field from the MyIndexBean passed as "data". One text
 * watcher keeps name, personalIntroduce and the length counter in step with both fields while the
 * user types. Tapping the right title text runs savePersonalInfo, which checks the field for the
 * current mode and posts both values through a new MineModel; on a true success result it posts a
 * TypeEvent and closes.
 */
package com.zentemex.chain.ui.activity.user

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.common.hideSoftInput
import com.zentemex.chain.model.MineModel
import com.zentemex.chain.ui.activity.BaseActivity
import com.zentemex.chain.widget.RegexEditText
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.entity.MyIndexBean

import org.greenrobot.eventbus.EventBus

class PersonalChangeActivity : BaseActivity<MineModel>() {

    /**
     * The profile passed in by the caller; it is only read to prefill the edit field and is never
     * written back.
     */
    private var mineBean: MyIndexBean? = null
    /**
     * These hold the latest contents of the two edit fields; save sends both, including the one
     * whose layout stays hidden and is never prefilled.
     */
    private var name: String = ""
    private var personalIntroduce: String = ""

    // Filled in by PersonalChangeActivity$$ARouter$$Autowired
    @JvmField
    var title: String? = ""

    @JvmField
    var type: Int = 0


    /**
     * Both edit fields share this watcher, so any edit rereads both and refreshes the counter; a
     * 12-character introduction shows "已输入12/50" (entered 12/50).
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            name = findViewById<RegexEditText>(R.id.et_personal_name).text.toString()
            personalIntroduce = findViewById<EditText>(R.id.et_personal_introduce).text.toString()
            findViewById<TextView>(R.id.tv_sum).text = StringBuilder("已输入").append(personalIntroduce.length)
                .append("/50").toString()

        }

    }

    override fun getViewModel(): MineModel {
        return MineModel()

    }

    override fun initData() {
        ARouter.getInstance().inject(this)
        initTitleBar()
    }

    private fun initTitleBar() {
        if (intent != null) {
            title = intent.getStringExtra("title")
            // These reads replace what the injector set, and with no "type" extra the default -1
            // selects name editing. The cast to a non-null MyIndexBean needs the caller to pass
            // one as "data".
            type = intent.getIntExtra("type", -1)
            mineBean = intent.getSerializableExtra("data") as MyIndexBean
        }

        findViewById<TextView>(R.id.tv_center_text).text = title
        findViewById<TextView>(R.id.tv_right_text).text = resources.getString(R.string.save)
        findViewById<TextView>(R.id.tv_right_text).setTextColor(resources.getColor(R.color.color_3D96FF))

        findViewById<TextView>(R.id.tv_right_text).visibility = View.VISIBLE
        // type 0 edits the personal introduction, anything else edits the name
        if (type == 0) {
            findViewById<TextView>(R.id.tv_sub_title).text = resources.getString(R.string.personal_introduce)
            findViewById<RelativeLayout>(R.id.rl_personal_introduce).visibility = View.VISIBLE
            if (!mineBean?.introduce.isNullOrEmpty()) {
                findViewById<EditText>(R.id.et_personal_introduce).setText(mineBean?.introduce)
                findViewById<TextView>(R.id.tv_sum).text = StringBuilder("已输入").append(mineBean?.introduce?.length).append("/50").toString()
            }


        } else {
            findViewById<TextView>(R.id.tv_sub_title).text = resources.getString(R.string.personal_name)
            // The counter only applies to the introduction, so here it is hidden but still takes
            // up its space.
            findViewById<TextView>(R.id.tv_sum).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.rl_name_layout).visibility = View.VISIBLE
            if (!mineBean?.name.isNullOrEmpty()) {
                findViewById<RegexEditText>(R.id.et_personal_name).setText(mineBean?.name)

            }
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_right_text).setOnClickListener(this)
        findViewById<RegexEditText>(R.id.et_personal_name).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_personal_introduce).addTextChangedListener(textWatcher)

    }

    private fun savePersonalInfo() {
        name = findViewById<RegexEditText>(R.id.et_personal_name).text.toString()
        personalIntroduce = findViewById<EditText>(R.id.et_personal_introduce).text.toString()
        // Only the field for the current mode has to be non-empty; the other may be blank.
        if (name.isEmpty() && type != 0) {
            ToastUtils.customToast("请输入个人姓名")
            return
        }
        if (personalIntroduce.isEmpty() && type == 0) {
            ToastUtils.customToast("请输入个人简介")
            return
        }
        // getViewModel builds a new MineModel on every call, so this observer belongs to this
        // save's model and lives with this activity's lifecycle.
        val viewModel = getViewModel()
        viewModel.saveMyInfModel("", name, personalIntroduce)
        viewModel.postMyInfoSave()
        viewModel.postMyInfoSaveRes.observe(this, Observer { response ->
            when (response.code) {
                "111111" -> {
                    // data is asserted non-null; a false value leaves the screen open and shows no
                    // message.
                    if (response.data!!) {
                        ToastUtils.customToast("保存成功")
                        EventBus.getDefault().post(TypeEvent(4))
                        finish()
                    }
                }
                "000000", "999999" -> {

                    // Both error codes show the server message, or an empty toast when msg is
                    // null; any other code is ignored.
                    ToastUtils.customToast(response.msg ?: "")
                }

            }
        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_back -> {//返回
                // The soft keyboard is dismissed before the activity finishes.
                hideSoftInput(this)
                finish()
            }
            R.id.tv_right_text -> {//保存个人信息
                savePersonalInfo()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_change
    }
}
