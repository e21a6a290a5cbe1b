/*
 * Builds a one-button alert that tells the visitor, in Chinese, that they are near an exhibit and
 * that the card below opens it and its audio guide.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Shown the first time the visitor is located near an exhibit.
 */
class FirstLocatedDialogFragment : DialogFragment() {

    companion object {
        fun newInstance() = FirstLocatedDialogFragment()
    }

    /**
     * The positive button has no listener, so pressing it only dismisses the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext())
                    .setTitle("已为您定位")
                    .setMessage("您已到达展品附近，下方卡片可查看展品并收听讲解。")
                    .setPositiveButton("知道了", null)
                    .create()
}
