/*
 * Holds a name and an image typed Any; as a plain class, equality is by reference.
 */
package com.calvonex.smart.sxbwg.m.bean

class CollectionBean(var name: String, var image: Any)
