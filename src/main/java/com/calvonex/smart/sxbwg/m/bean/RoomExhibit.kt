/*
 * Mutable exhibit record holding an id, image strings, text fields, floor number, 3D URL and
 * integer x/y coordinates.
 */
package com.calvonex.smart.sxbwg.m.bean

/**
 * Equality, hashCode and copy cover all ten properties; unlike RoadImgList, it is not
 * Serializable.
 */
data class RoomExhibit (var exhibit_id: String,
                        var circle_list_limg: String,
                        var bout_list_img: String,
                        var title: String,
                        var background_story: String,
                        var attribute: String,
                        var floor_num: Int,
                        var three_d_url: String,
                        var x:Int,
                        var y:Int)
