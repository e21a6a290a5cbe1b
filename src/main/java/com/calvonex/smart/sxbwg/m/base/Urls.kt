package com.calvonex.smart.sxbwg.m.base

import com.calvonex.smart.sxbwg.m.R

/**
 * Every host and port the app talks to comes from one setting, res/values/settings.xml.
 */
val HOST: String get() = App.instance.getString(R.string.server_host)
val PORT_PUSH: Int get() = App.instance.resources.getInteger(R.integer.port_push)
val PORT_LOCATION: Int get() = App.instance.resources.getInteger(R.integer.port_location)
val PORT_POSITION: Int get() = App.instance.resources.getInteger(R.integer.port_position)

/** Images and pages; relative paths from the server start with "/". */
val BASE_URL_ORIGIN_IMG: String get() = "http://$HOST:${App.instance.resources.getInteger(R.integer.port_http)}"
val BASE_URL_API: String get() = "$BASE_URL_ORIGIN_IMG/api/"
val BASE_URL_H5: String get() = "$BASE_URL_ORIGIN_IMG/"
val BASE_URL_THUMB_IMG: String get() = "$BASE_URL_ORIGIN_IMG/thumb"
val BASE_URL_MAP: String get() = "$BASE_URL_ORIGIN_IMG/map/"
val BASE_URL_TUPU: String get() = "$BASE_URL_ORIGIN_IMG/tupu/"
/** Knowledge-graph service and Q&A service. */
val URL_GRAPH: String get() = "http://$HOST:${App.instance.resources.getInteger(R.integer.port_graph)}"
val URL_QA: String get() = "http://$HOST:${App.instance.resources.getInteger(R.integer.port_qa)}"

val URL_XUZHI: String get() = BASE_URL_H5 + "h5/xuzhi.html"
val urlPrivate: String get() = BASE_URL_H5 + "h5/private.html"
val urlService: String get() = BASE_URL_H5 + "h5/service.html"

/** Panorama address, filled from load3DUrl. */
var URL_3D = ""
