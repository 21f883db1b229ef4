/*
 * Fixes ResponseParser's type to String for the cancel-like request's await call.
 */
package com.lorvitix.cn.ui.news.comment.detail

import com.lorvitix.cn.net.parser.ResponseParser

/**
 * Has no body of its own; all parsing comes from ResponseParser.
 */
class CancelLikeThisCommentParser : ResponseParser<String>()
