/*
 * Parses album page responses using the shared page list parser for DollAlbumBean.
 */
package com.lorvitix.cn.ui.photo.album

import com.lorvitix.cn.model.photo.DollAlbumBean
import com.lorvitix.cn.net.parser.ResponsePageListParser

class DollAlbumPageListParser: ResponsePageListParser<DollAlbumBean>() {
}
