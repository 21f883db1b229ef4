/*
 * Chooses a row layout for each item in the system message list. The adapter registers one
 * provider per view type when it is built, and getItemType maps each item's subtype to one of
 * those types, so the matching provider's convert fills the row. Every type that getItemType
 * returns has a provider registered in init.
 */
package com.lorvitix.cn.ui.mine.message.system

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.lorvitix.cn.R
import com.lorvitix.cn.model.message.MessageBean

class SystemMessageAdapter : BaseProviderMultiAdapter<MessageBean>() {
    private val commentMessageType = 1
    private val prizeMessageType = 2
    private val orderMessageType = 3
    private var integralMessageType = 0

    init {
        addItemProvider(
            IntegralMessageProvider(
                integralMessageType,
                R.layout.integral_exchange_message_item_layout
            )
        )
        addItemProvider(
            PrizeMessageProvider(
                prizeMessageType,
                R.layout.apply_prize_message_item_layout
            )
        )
        addItemProvider(
            CommentMessageProvider(
                commentMessageType,
                R.layout.comment_message_item_layout
            )
        )
        addItemProvider(
            OrderMessageProvider(
                orderMessageType,
                R.layout.no_match_order_number_message_item_layout
            )
        )
    }

    /**
     * Example: subtype 3 gives type 2, which PrizeMessageProvider binds, while subtype 2 or 4
     * falls through to type 0, the integral layout.
     */
    override fun getItemType(data: List<MessageBean>, position: Int): Int {
        return when (data[position].subtype) {
            1, 3 -> {
                prizeMessageType
            }
            5 -> {
                commentMessageType
            }
            6 -> {
                orderMessageType
            }
            else -> {
                integralMessageType
            }
        }
    }
}
