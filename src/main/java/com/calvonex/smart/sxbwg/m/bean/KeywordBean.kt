/*
 * Keyword lists: other_problem strings and exhibit entries of ExhibitKeywordBean.
 */
package com.calvonex.smart.sxbwg.m.bean

data class KeywordBean(
    var other_problem: List<String>,
    var exhibit: List<ExhibitKeywordBean>
)
