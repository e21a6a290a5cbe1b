/*
 * Holds the adult and child age option lists and pulls out their titles for string-based use.
 */
package com.calvonex.smart.sxbwg.m.bean

data class AgeListBean(
    var audlt_list: List<AgeBean>,
    var child_list: List<AgeBean>
) {
    /**
     * Copies titles in list order, so an empty audlt_list gives an empty list.
     */
    fun getSelfStrings(): List<String> {
        val list = mutableListOf<String>()
        for (bean in audlt_list) {
            list.add(bean.title)
        }
        return list
    }

    fun getChildStrings(): List<String> {
        val list = mutableListOf<String>()
        for (bean in child_list) {
            list.add(bean.title)
        }
        return list
    }

    /**
     * checked defaults to false when it is not supplied.
     */
    data class AgeBean(
        var age_id: Int,
        var title: String,
        var checked: Boolean = false
    )
}
