/*
 * Handles taps inside system message rows. Tapping the content view marks the message read through
 * the fragment's view model, then opens a screen chosen by the message's subtype. Tapping the
 * right swipe view shows a loading dialog and asks the view model to delete the message. Items are
 * read from the SystemMessageAdapter passed to the constructor, not from the callback's untyped
 * adapter.
 */
package com.lorvitix.cn.ui.mine.message.system

import android.content.Intent
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lorvitix.cn.R
import com.lorvitix.cn.ui.dialog.showLoadingTipDialog
import com.lorvitix.cn.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.cn.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.cn.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.cn.utils.extension.putExtras

class SystemMessageItemChildClickListener(private val adapter: SystemMessageAdapter, private val fragment: SystemMessageFragment): OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when(view.id){
            R.id.content_view->{
                // If viewModel is null, the read request is skipped, but the navigation below
                // still happens.
                fragment.viewModel?.readSystemMessage(this.adapter.data[position].id.toString())
                val subtype = this.adapter.data[position].subtype
                // Subtypes 1, 3 and 6 open MyInventoryActivity, 2 opens IntegralActivity, and 5
                // opens the comment detail with correlationId as its id extra; any other subtype
                // does nothing beyond the read call.
                when(subtype){
                    1->{
                        // A null activity, as when the fragment is detached, skips the launch.
                        fragment.activity?.startActivity(
                            Intent(fragment.activity, MyInventoryActivity::class.java).putExtras()
                        )
                    }
                    2->{
                        fragment.activity?.startActivity(
                            Intent(fragment.activity, IntegralActivity::class.java).putExtras()
                        )

                    }
                    3->{
                        fragment.activity?.startActivity(
                            Intent(fragment.activity, MyInventoryActivity::class.java).putExtras()
                        )

                    }
                    5->{
                        //跳转评论
                        fragment.activity?.startActivity(
                            Intent(fragment.activity, NewsDetailExcellentCommentActivity::class.java)
                                .putExtras("id" to this.adapter.data[position].correlationId.toString())
                        )

                    }
                    6->{
                        fragment.activity?.startActivity(
                            Intent(fragment.activity, MyInventoryActivity::class.java).putExtras()
                        )
                    }
                    else->{
                    }
                }

            }
            R.id.swipe_right_view->{
                // The dialog is raised before the delete call so that it covers the whole request.
                fragment.activity?.let {
                    // The delete request's end dismisses this dialog.
                    it.showLoadingTipDialog(
                        fragment.getString(
                            R.string.toast_requesting)
                    )
                }
                fragment.viewModel?.deleteSystemMessage(this.adapter.data[position].id.toString())
            }
        }
    }

}
