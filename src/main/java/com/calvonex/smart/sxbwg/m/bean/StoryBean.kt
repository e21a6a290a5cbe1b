/*
 * Combines a MeseumData value stored as bwggs with a Jggs value stored as jggs.
 */
package com.calvonex.smart.sxbwg.m.bean

data class StoryBean (var bwggs: MeseumData, var jggs: Jggs)
