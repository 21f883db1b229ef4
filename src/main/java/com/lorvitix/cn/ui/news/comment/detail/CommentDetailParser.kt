/*
 * Fixes ResponseParser's type to CommentBean for the comment-detail request's await call.
 */
package com.lorvitix.cn.ui.news.comment.detail

import com.lorvitix.cn.model.news.CommentBean
import com.lorvitix.cn.net.parser.ResponseParser

class CommentDetailParser : ResponseParser<CommentBean>()
