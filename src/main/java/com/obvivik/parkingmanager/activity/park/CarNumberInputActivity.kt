/*
 * Collects a vehicle plate number through eight single-character cells and an in-app KeyboardView,
 * then returns it to the caller as an activity result. Selecting a cell, by touch or by
 * performClick from code, marks it activated and swaps in province keys for cell 0, city-code keys
 * for cell 1 and number keys for the rest. A key press writes into the selected cell and moves the
 * selection forward, and delete clears it and moves back. Both moves go through the same click
 * listener, so the keyboard always matches the cell. The confirm button stays disabled until cells
 * 0 to 6 hold text, and confirming joins the non-empty cells into the "carNumber" extra.
 */
package com.obvivik.parkingmanager.activity.park

import android.app.Activity
import android.content.Intent
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.zhimadi.android.common.ui.activity.ToolbarActivity

import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.utils.SystemSettingsUtils
import com.obvivik.parkingmanager.view.keyboard.OnKeyboardActionHandler
import com.obvivik.parkingmanager.view.roundview.RoundTextView

import java.util.Locale

class CarNumberInputActivity : ToolbarActivity() {
    /**
     * Parsed from XML in initView and reused on each swap, so moving between cells does not
     * rebuild keys.
     */
    private var mProvinceKeyboard: Keyboard? = null
    private var mCityCodeKeyboard: Keyboard? = null
    private var mNumberKeyboard: Keyboard? = null
    /**
     * Resource id of the keyboard XML now shown. It is compared before each swap so the view is
     * reset only when the cell type changes. It starts at 0, so the first selection always sets a
     * keyboard.
     */
    private var mShowingKeyboard = 0

    /** 临时记录输入底部输入框的对象  */
    private val mNumbersTextView: Array<TextView?>
    /**
     * The cell that receives the next key press. Only the click listener sets it, and it is null
     * until initView selects the starting cell.
     */
    private var mSelectedTextView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_number_input)
        initView()
    }

    /**
     * Must run after setContentView, since every lookup here goes through findViewById on the
     * inflated layout.
     */
    private fun initView() {
        setToolbarTitle("选择车牌")
        mNumbersTextView[0] = findViewById(R.id.keyboard_number_0)
        mNumbersTextView[1] = findViewById(R.id.keyboard_number_1)
        mNumbersTextView[2] = findViewById(R.id.keyboard_number_2)
        mNumbersTextView[3] = findViewById(R.id.keyboard_number_3)
        mNumbersTextView[4] = findViewById(R.id.keyboard_number_4)
        mNumbersTextView[5] = findViewById(R.id.keyboard_number_5)
        mNumbersTextView[6] = findViewById(R.id.keyboard_number_6)
        mNumbersTextView[7] = findViewById(R.id.keyboard_number_7)
        // One listener serves all eight cells and tells them apart by view id.
        val mNumberListener = createNumberListener()
        for (textView in mNumbersTextView) {
            textView?.isSoundEffectsEnabled = false
            textView?.setOnClickListener(mNumberListener)
        }
        //车牌输入键盘
        mProvinceKeyboard = Keyboard(this, R.xml.keyboard_vehicle_province)
        mCityCodeKeyboard = Keyboard(this, R.xml.keyboard_vehicle_code)
        mNumberKeyboard = Keyboard(this, R.xml.keyboard_vehicle_number)
        val vehicleKeyboardView = findViewById<KeyboardView>(R.id.keyboard_view)

        for (textView in mNumbersTextView) {
            textView?.isSoundEffectsEnabled = false
            textView?.setOnClickListener(mNumberListener)
        }
        mProvinceKeyboard = Keyboard(this, R.xml.keyboard_vehicle_province)
        mCityCodeKeyboard = Keyboard(this, R.xml.keyboard_vehicle_code)
        mNumberKeyboard = Keyboard(this, R.xml.keyboard_vehicle_number)

        // Key codes arrive as character codes, except the delete code and the 401..499 province
        // range.
        vehicleKeyboardView.setOnKeyboardActionListener(object : OnKeyboardActionHandler() {
            override fun onKey(primaryCode: Int, keyCodes: IntArray) {
                var c = primaryCode
                // Delete clears the selected cell and then moves the selection back one cell.
                if (c == Keyboard.KEYCODE_DELETE) {
                    mSelectedTextView?.text = null
                    upNumber()
                } else {
                    // 省份键码 401..499 对应 PROVINCE_CHINESE 中的字符
                    if (c in 401..499) {
                        // The code is an offset into PROVINCE_CHINESE: 401 picks index 1, the
                        // first character after the leading '@', and 402 picks index 2.
                        c = PROVINCE_CHINESE[c - 400].code
                    }
                    // The text is set before nextNumber runs, because nextNumber reads the cells
                    // to set the confirm button.
                    mSelectedTextView?.text = c.toChar().toString()
                    nextNumber()
                }
            }
        })


        findViewById<KeyboardView>(R.id.keyboard_view).isPreviewEnabled = false

        //初始化键盘
        var code = intent.getStringExtra(EXTRA_CAR_NUMBER)
        // The intent extra wins, and the stored default is used only when the extra is null or
        // empty.
        val defaultCode = SystemSettingsUtils.getDefaultCarNumber()
        if (code == null || code.isEmpty()) {
            code = defaultCode
        }
        // An existing plate starts the selection at cell 2, past the province and city cells. With
        // no plate it starts at cell 0 on the province keyboard.
        var index = 0
        if (code != null && !code.isEmpty()) {
            index = 2
        }
        if (code != null){
            //设置默认车牌号到输入框
            val codeArray = code.uppercase(Locale.getDefault()).toCharArray()
            val length = Math.min(NUMBER_LENGTH, codeArray.size)
            for (i in 0 until length) {
                mNumbersTextView[i]?.text = codeArray[i].toString()
            }
            // Here the string length, not the cells, sets the confirm state: 7 or more characters
            // enable it, as "粤B12345" does.
            if (code.length < 7){
                findViewById<RoundTextView>(R.id.tv_confirm).rvBackgroundColor = ContextCompat.getColor(
                    this,
                    R.color.color_B3409EFF
                )
                findViewById<RoundTextView>(R.id.tv_confirm).isEnabled = false
            }else{
                findViewById<RoundTextView>(R.id.tv_confirm).rvBackgroundColor = ContextCompat.getColor(
                    this,
                    R.color.color_40
                )
                findViewById<RoundTextView>(R.id.tv_confirm).isEnabled = true
            }
        }
        //设置默认选中
        mNumbersTextView[index]?.performClick()

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            val intent = Intent()
            // The cells are read at tap time, so every edit made before confirming is included.
            intent.putExtra(EXTRA_CAR_NUMBER, getInput(mNumbersTextView))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Moves the selection one cell left after a delete. On cell 0 no branch matches, so the
     * selection stays there.
     */
    private fun upNumber(){
        val nextId = mSelectedTextView?.id
        if (nextId != null && nextId == R.id.keyboard_number_1) {
            mNumbersTextView[0]?.performClick()
        } else if (nextId != null && nextId == R.id.keyboard_number_2) {
            mNumbersTextView[1]?.performClick()
        } else if (nextId != null && nextId == R.id.keyboard_number_3) {
            mNumbersTextView[2]?.performClick()
        } else if (nextId != null && nextId == R.id.keyboard_number_4) {
            mNumbersTextView[3]?.performClick()
        } else if (nextId != null && nextId == R.id.keyboard_number_5) {
            mNumbersTextView[4]?.performClick()
        } else if (nextId != null && nextId == R.id.keyboard_number_6) {
            mNumbersTextView[5]?.performClick()
        } else if (nextId != null && nextId == R.id.keyboard_number_7) {
            mNumbersTextView[6]?.performClick()
        }
        // Cell 7 uses a smaller text size while empty and a larger one once filled. The same check
        // runs in nextNumber and the click listener, so the size follows every change.
        if (findViewById<RoundTextView>(R.id.keyboard_number_7).text.isNullOrEmpty()){
            findViewById<RoundTextView>(R.id.keyboard_number_7).textSize = 12f
        }else{
            findViewById<RoundTextView>(R.id.keyboard_number_7).textSize = 22f
        }
        // The confirm button turns on once cells 0..6 are filled, so cell 7 is optional. A plate of
        // 7 or 8 characters can be confirmed; an emptied middle cell turns it off again.
        if (mNumbersTextView.take(7).any { it?.text.isNullOrEmpty() }){
            findViewById<RoundTextView>(R.id.tv_confirm).rvBackgroundColor = ContextCompat.getColor(
                this,
                R.color.color_B3409EFF
            )
            findViewById<RoundTextView>(R.id.tv_confirm).isEnabled = false
        }else{
            findViewById<RoundTextView>(R.id.tv_confirm).rvBackgroundColor = ContextCompat.getColor(
                this,
                R.color.color_40
            )
            findViewById<RoundTextView>(R.id.tv_confirm).isEnabled = true
        }
    }

    /**
     * Moves the selection one cell right after a character is typed. On cell 7 no branch matches,
     * so further keys overwrite that cell.
     */
    private fun nextNumber() {
        // 跳转到下一个
        if (findViewById<RoundTextView>(R.id.keyboard_number_7).text.isNullOrEmpty()){
            findViewById<RoundTextView>(R.id.keyboard_number_7).textSize = 12f
        }else{
            findViewById<RoundTextView>(R.id.keyboard_number_7).textSize = 22f
        }
        val nextId = mSelectedTextView?.id
        if (nextId != null && nextId == R.id.keyboard_number_0) {
            mNumbersTextView[1]?.performClick()
        } else if (nextId != null && nextId == R.id.keyboard_number_1) {
            mNumbersTextView[2]?.performClick()
        } else if (nextId != null && nextId == R.id.keyboard_number_2) {
            mNumbersTextView[3]?.performClick()
        } else if (nextId != null && nextId == R.id.keyboard_number_3) {
            mNumbersTextView[4]?.performClick()
        } else if (nextId != null && nextId == R.id.keyboard_number_4) {
            mNumbersTextView[5]?.performClick()
        } else if (nextId != null && nextId == R.id.keyboard_number_5) {
            mNumbersTextView[6]?.performClick()
        } else if (nextId != null && nextId == R.id.keyboard_number_6) {
            mNumbersTextView[7]?.performClick()
        }
        // As in upNumber, any empty cell among 0..6 disables confirm. Example: once the seventh
        // character lands in cell 6, the check passes and the button turns on while the selection
        // moves to cell 7.
        if (mNumbersTextView.take(7).any { it?.text.isNullOrEmpty() }){
            findViewById<RoundTextView>(R.id.tv_confirm).rvBackgroundColor = ContextCompat.getColor(
                this,
                R.color.color_B3409EFF
            )
            findViewById<RoundTextView>(R.id.tv_confirm).isEnabled = false
        }else{
            findViewById<RoundTextView>(R.id.tv_confirm).rvBackgroundColor = ContextCompat.getColor(
                this,
                R.color.color_40
            )
            findViewById<RoundTextView>(R.id.tv_confirm).isEnabled = true
        }

    }

    private fun createNumberListener(): View.OnClickListener {
        return View.OnClickListener { v ->
            if (mSelectedTextView != null) {
                mSelectedTextView?.isActivated = false
            }

            if (findViewById<RoundTextView>(R.id.keyboard_number_7).text.isNullOrEmpty()){
                findViewById<RoundTextView>(R.id.keyboard_number_7).textSize = 12f
            }else{
                findViewById<RoundTextView>(R.id.keyboard_number_7).textSize = 22f
            }


            // The cast holds because this listener is attached only to the eight TextView cells.
            mSelectedTextView = v as TextView
            mSelectedTextView?.isActivated = true
            // Cell 0 gets province keys, cell 1 city-code keys, and cells 2..7 share the number
            // keys.
            when (v.getId()) {
                R.id.keyboard_number_0 -> {
                    if (mShowingKeyboard != R.xml.keyboard_vehicle_province) {
                        mShowingKeyboard = R.xml.keyboard_vehicle_province
                        findViewById<KeyboardView>(R.id.keyboard_view).keyboard = mProvinceKeyboard
                    }
                }

                R.id.keyboard_number_1 -> {
                    if (mShowingKeyboard != R.xml.keyboard_vehicle_code) {
                        mShowingKeyboard = R.xml.keyboard_vehicle_code
                        findViewById<KeyboardView>(R.id.keyboard_view).keyboard = mCityCodeKeyboard
                    }
                }

                else -> if (mShowingKeyboard != R.xml.keyboard_vehicle_number) {
                    mShowingKeyboard = R.xml.keyboard_vehicle_number
                    findViewById<KeyboardView>(R.id.keyboard_view).keyboard = mNumberKeyboard
                }
            }
            // Redraws the keys so the new layout shows at once.
            findViewById<KeyboardView>(R.id.keyboard_view).invalidateAllKeys()
            findViewById<KeyboardView>(R.id.keyboard_view).invalidate()
        }
    }

    /**
     * Joins cell texts left to right and skips empty cells, so a gap closes up: cells "粤","","1"
     * give "粤1".
     */
    private fun getInput(inputs: Array<TextView?>): String {
        val builder = StringBuilder(inputs.size)
        for (textView in inputs) {
            val text = textView?.text.toString()
            if (!TextUtils.isEmpty(text)) {
                builder.append(text)
            }
        }
        return builder.toString()
    }

    companion object {
        private const val EXTRA_CAR_NUMBER = "carNumber"
        /**
         * Number of cells, and so the longest plate this screen holds.
         */
        private const val NUMBER_LENGTH = 8
        /**
         * Indexed by province key code minus 400.
         */
        private val PROVINCE_CHINESE = "@京津晋冀蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂琼渝川贵云藏陕甘青宁警军使领学港澳新"

        fun start(activity: Activity, carNumber: String?) {
            val intent = Intent(activity, CarNumberInputActivity::class.java)
            intent.putExtra(EXTRA_CAR_NUMBER, carNumber)
            // Callers must handle REQUEST_CODE_CAR_NUMBER_SELECT in onActivityResult. The result
            // comes back under the "carNumber" extra.
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_CAR_NUMBER_SELECT)
        }
    }

    /**
     * Creates the eight-slot cell array at construction, and initView fills it with the layout
     * views.
     */
    init {
        mNumbersTextView = arrayOfNulls(NUMBER_LENGTH)
    }
}
