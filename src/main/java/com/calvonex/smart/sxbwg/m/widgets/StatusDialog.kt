/*
 * Shows a short, centered toast whose custom view holds a status icon and an optional message.
 * Each showDialog call creates a new StatusDialog and stores it in toast. It then fills and shows
 * that new toast, not the receiver.
 */
package com.calvonex.smart.sxbwg.m.widgets

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.calvonex.smart.sxbwg.m.R

//自定义 toast 带状态图标
class StatusDialog(context: Context) : Toast(context) {
    lateinit var toast:Toast
    fun showDialog(context: Context, message: CharSequence, type:Int) {
        toast = StatusDialog(context)
        val v = LayoutInflater.from(context).inflate(R.layout.layout_stautsdialog, null)
        val messageTxt = v.findViewById<TextView>(R.id.message)
        val img:ImageView = v.findViewById(R.id.statusDialog)

        // 0 picks the checkmark, 1 the error mark and 2 the tip mark. Any other value keeps the
        // layout's own image.
        when(type){
            0 -> {img.setImageResource(R.drawable.ic_checkmark)}
            1 -> {img.setImageResource(R.drawable.ic_checkmark_error)}
            2 -> {img.setImageResource(R.drawable.ic_checkmark_tip)}
        }
        // An empty message hides the text, leaving only the icon.
        if (!TextUtils.isEmpty(message)) {
            messageTxt.text = message
        } else {
            messageTxt.visibility = View.GONE
        }
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.setDuration(LENGTH_SHORT)
        toast.setView(v)
        toast.show()
    }
}
