/*
 * Fixes ResponseParser's type to String for the add-reply request's await call.
 */
package com.lorvitix.cn.ui.news.comment.detail

import com.lorvitix.cn.net.parser.ResponseParser

class CommentReplyParser : ResponseParser<String>()
