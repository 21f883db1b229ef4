/*
 * Models a serializable tree of areas; each area carries a code, ids and names in several
 * languages, with a nullable list of child areas.
 */
package com.lorvitix.cn.model.user

import java.io.Serializable

data class LocationDataBean(
        val area: List<AreaList>) : Serializable{

    data class AreaList (
            val children: List<AreaList>?,

            val code: String,

            val id: String,

            val name: String,

            val name_hans: String,

            val name_jp: String,

            val name_us: String,

            val super_id : String
    ): Serializable

}
