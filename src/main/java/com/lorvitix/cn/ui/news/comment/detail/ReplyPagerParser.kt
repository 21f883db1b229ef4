/*
 * Fixes ResponsePageListParser's element type to ReplyBean for paged reply loading.
 */
package com.lorvitix.cn.ui.news.comment.detail

import com.lorvitix.cn.model.news.ReplyBean
import com.lorvitix.cn.net.parser.ResponsePageListParser

class ReplyPagerParser : ResponsePageListParser<ReplyBean>()
