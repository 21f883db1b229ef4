/*
 * Lets the user pick account-deletion reasons from ten checkboxes, optionally type extra detail,
 * and confirm through a dialog before asking DeleteAccountViewModel to delete the account. The
 * confirm button is enabled only while at least one box is checked. setBtnState makes that
 * decision; it runs once in initView and again for each CheckBox passed to onCheckboxClicked. On
 * confirmation the checked boxes become a list of code strings and the trimmed input becomes an
 * optional detail, and both go to deleteAccount.
 */
package com.lorvitix.cn.ui.mine.delete_account

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.utils.extension.getStringTemplate

class DeleteAccountActivity :
    BaseActivity<DeleteAccountViewModel>(R.layout.activity_delete_account, DeleteAccountViewModel::class.java) {

    /**
     * Ignores isVisible and always asks the base class to show the title bar, then sets the centre
     * title.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        findViewById<TextView>(R.id.centerTitle).text = getString(R.string.delete_account_title)
    }

    override fun initView() {
        findViewById<QMUIRoundButton>(R.id.confirmDeleteAccountAction).onClick {
            showDefaultDialog(
                getString(R.string.delete_account_alert),
                confirm = getString(R.string.delete_account_alert_sure)
            ) {
                // Codes follow the box order and Others is coded "0" and appended last, so reasons
                // 2 and 5 plus Others give ["2", "5", "0"].
                val deleteReasonList = mutableListOf<String>()
                if (findViewById<CheckBox>(R.id.deleteReason1).isChecked) {
                    deleteReasonList.add("1")
                }
                if (findViewById<CheckBox>(R.id.deleteReason2).isChecked) {
                    deleteReasonList.add("2")
                }
                if (findViewById<CheckBox>(R.id.deleteReason3).isChecked) {
                    deleteReasonList.add("3")
                }
                if (findViewById<CheckBox>(R.id.deleteReason4).isChecked) {
                    deleteReasonList.add("4")
                }
                if (findViewById<CheckBox>(R.id.deleteReason5).isChecked) {
                    deleteReasonList.add("5")
                }
                if (findViewById<CheckBox>(R.id.deleteReason6).isChecked) {
                    deleteReasonList.add("6")
                }
                if (findViewById<CheckBox>(R.id.deleteReason7).isChecked) {
                    deleteReasonList.add("7")
                }
                if (findViewById<CheckBox>(R.id.deleteReason8).isChecked) {
                    deleteReasonList.add("8")
                }
                if (findViewById<CheckBox>(R.id.deleteReason9).isChecked) {
                    deleteReasonList.add("9")
                }
                val deleteReasonOthers: Boolean = findViewById<CheckBox>(R.id.deleteReasonOthers).isChecked
                if (deleteReasonOthers) {
                    deleteReasonList.add("0")
                }
                // Detail is the trimmed text, or null when the input is blank; it is read whether
                // or not Others is checked, so "  abc " sends "abc" and "   " sends null.
                var deleteDetail: String? = null
                val othersReasonInputStr = findViewById<EditText>(R.id.othersReasonInput).text.toString()
                if (othersReasonInputStr.trim().isNotEmpty()) {
                    deleteDetail = findViewById<EditText>(R.id.othersReasonInput).text.toString().trim()
                }

                // No request is made if viewModel is null; the default successBlock is used, so
                // nothing further happens here after success.
                viewModel?.deleteAccount(deleteReasonList, deleteDetail)
            }
        }
        // Seed the counter with 0 before any typing; the watcher below refreshes it on every edit.
        findViewById<TextView>(R.id.inputLengthListenerView).text = getStringTemplate(
            R.string.delete_account_input_max_template,
            0
        )
        findViewById<EditText>(R.id.othersReasonInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Counts the untrimmed text, so "  ab" shows 4.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.inputLengthListenerView).text = getStringTemplate(
                    R.string.delete_account_input_max_template,
                    s.toString().length
                )
            }
        })
        // Set the initial enabled state from the checkboxes as they stand when the view is built.
        setBtnState()
    }

    override fun initObservable() {}

    /**
     * Re-evaluates the button state only when the clicked view is a CheckBox; any other view is
     * ignored.
     */
    fun onCheckboxClicked(view: View) {
        if (view is CheckBox) {
            setBtnState()
        }
    }


    /**
     * Enables the confirm button if any of the ten boxes, Others included, is checked, and
     * disables it otherwise.
     */
    private fun setBtnState() {
        if (findViewById<CheckBox>(R.id.deleteReason1).isChecked
            || findViewById<CheckBox>(R.id.deleteReason2).isChecked
            || findViewById<CheckBox>(R.id.deleteReason3).isChecked
            || findViewById<CheckBox>(R.id.deleteReason4).isChecked
            || findViewById<CheckBox>(R.id.deleteReason5).isChecked
            || findViewById<CheckBox>(R.id.deleteReason6).isChecked
            || findViewById<CheckBox>(R.id.deleteReason7).isChecked
            || findViewById<CheckBox>(R.id.deleteReason8).isChecked
            || findViewById<CheckBox>(R.id.deleteReason9).isChecked
            || findViewById<CheckBox>(R.id.deleteReasonOthers).isChecked
        ) {
            findViewById<QMUIRoundButton>(R.id.confirmDeleteAccountAction).isEnabled = true
        } else {
            findViewById<QMUIRoundButton>(R.id.confirmDeleteAccountAction).isEnabled = false
        }
    }
}
