/*
 * Shows the call's shared files in a bottom sheet list. The dialog fetches nothing itself: the
 * listener must load the files and hand them back through updateData.
 */
package com.renmenia.knok_doctors.video

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renmenia.knok_doctors.FileAdapter
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors_domain.models.AppointmentFile

/**
 * The files shared in the call: asks the listener for them when opened, and for a new one on Send.
 */
class SharedFilesBottomSheetDialog(context: Context, private val listener: SharedFilesListener) :
    BottomSheetDialog(context) {

    interface SharedFilesListener {
        fun getSharedFiles()
        fun onSendFilesClick()
    }

    /**
     * Starts empty, so the list shows nothing until updateData replaces its contents.
     */
    private val fileAdapter = FileAdapter(emptyList(), context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bottom_sheet_shared_files)
        findViewById<RecyclerView>(R.id.files_recyclerView)?.adapter = fileAdapter
        findViewById<Button>(R.id.send_file_button)?.setOnClickListener { listener.onSendFilesClick() }
        // Runs after setContentView, so a reply through updateData can find the empty-state text.
        listener.getSharedFiles()
    }

    fun updateData(files: List<AppointmentFile>) {
        fileAdapter.setData(files)
        // The empty-state text shows only for an empty list: zero files shows it, one or more
        // hides it.
        findViewById<TextView>(R.id.no_files_textView)?.visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
    }
}
