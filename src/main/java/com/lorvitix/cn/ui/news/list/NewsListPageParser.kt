/*
 * Parses a paged list response whose items are NewsDataBean entries.
 */
package com.lorvitix.cn.ui.news.list

import com.lorvitix.cn.model.news.NewsDataBean
import com.lorvitix.cn.net.parser.ResponsePageListParser

class NewsListPageParser : ResponsePageListParser<NewsDataBean>()
