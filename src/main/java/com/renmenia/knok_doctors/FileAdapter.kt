/*
 * Shows an appointment's files in a RecyclerView, one row per file. The adapter holds a single
 * list: each row is inflated from file_item with the context given at construction, and on bind it
 * gets the name of the file at its position. setData swaps the list and redraws every row.
 */
package com.renmenia.knok_doctors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renmenia.knok_doctors_domain.models.AppointmentFile

/**
 * Lists the files shared in an appointment by name.
 */
class FileAdapter(private var files: List<AppointmentFile>, private val context: Context) :
    RecyclerView.Adapter<FileAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val fileNameTextView: TextView = view.findViewById(R.id.file_name_tv)
    }

    /**
     * The new list replaces the old one by reference and every row is rebound. An empty list
     * leaves the view with no rows.
     */
    fun setData(files: List<AppointmentFile>) {
        this.files = files
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.file_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.fileNameTextView.text = files[position].fileName
    }

    override fun getItemCount(): Int = files.size
}
