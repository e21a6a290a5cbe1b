package com.calvonex.smart.sxbwg.m.bean

/**
 * 关键词实体类
 */
data class ExhibitKeywordBean(var exhibit_info : ExhibitInfo, var keyword : MutableList<String>, var problem : MutableList<String>)
