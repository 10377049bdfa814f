/*
 * A named group of channels with a mutable mode flag; the defaults give an empty category with no
 * name.
 */
package com.torlavio.tv

data class Category(
    val name: String = "",
    var mode: Boolean = false,
    val lista: List<Channel> = emptyList()
)
