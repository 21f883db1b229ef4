/*
 * Fixes ResponseParser's type to String for the like request's await call.
 */
package com.lorvitix.cn.ui.news.comment.detail

import com.lorvitix.cn.net.parser.ResponseParser

class LikeThisCommentParser : ResponseParser<String>()
