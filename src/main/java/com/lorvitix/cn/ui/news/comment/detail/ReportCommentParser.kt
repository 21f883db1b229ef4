/*
 * Fixes ResponseParser's type to String for the report request, whose result is ignored.
 */
package com.lorvitix.cn.ui.news.comment.detail

import com.lorvitix.cn.net.parser.ResponseParser

class ReportCommentParser : ResponseParser<String>()
