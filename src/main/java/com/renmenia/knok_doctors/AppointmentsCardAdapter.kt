/*
 * Shows paged appointments as cards in a RecyclerView. PagedListAdapter compares each new page
 * against the current list with DIFF_CALLBACK and rebinds only the cards that changed.
 * onBindViewHolder fills the time, patient and status text, picks the icon and background from the
 * service type, and colors the status from the status code. Each ViewHolder sends taps on its card
 * to the listener passed into the constructor, which receives the appointment at the tapped
 * position.
 */
package com.renmenia.knok_doctors

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.renmenia.knok_doctors.utils.Constants
import com.renmenia.knok_doctors_domain.models.Appointment

class AppointmentsCardAdapter(private val appointmentCardClickListener: AppointmentCardClickListener) :
    PagedListAdapter<Appointment, AppointmentsCardAdapter.ViewHolder>(DIFF_CALLBACK) {

    interface AppointmentCardClickListener {
        fun onAppointmentCardClick(appointment: Appointment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.appointment_card, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.view.context
        // getItem returns null for a placeholder position whose page has not loaded yet, and then
        // nothing is bound.
        getItem(position)?.let { appointment ->
            holder.hourTextView.text =
                appointment.startTime?.toString("HH:mm")
            holder.patientNameTextView.text = appointment.patient?.name
            // Only the first letter is upper-cased, so "confirmed" becomes "Confirmed".
            holder.statusTextView.text = appointment.status?.capitalize()

            // A serviceType that equals none of the three constants matches no branch, so neither
            // the icon nor the background is set here.
            when (appointment.serviceType) {
                SERVICE_TYPE_ON_SITE -> {
                    holder.appointmentIcon.setImageResource(R.drawable.home_orange)
                    holder.appointmentCardLinearLayout.setBackgroundColor(
                        context.resources.getColor(R.color.home_appointment_card_bg_color)
                    )
                }
                SERVICE_TYPE_TELE_MED -> {
                    holder.appointmentIcon.setImageResource(R.drawable.camera_purple)
                    holder.appointmentCardLinearLayout.setBackgroundColor(
                        context.resources.getColor(R.color.video_appointment_card_bg_color)
                    )
                }
                // Phone calls get their own icon but use the same background color as video
                // appointments.
                SERVICE_TYPE_PHONE_CALL -> {
                    holder.appointmentIcon.setImageResource(R.drawable.service_type_phone)
                    holder.appointmentCardLinearLayout.setBackgroundColor(
                        context.resources.getColor(R.color.video_appointment_card_bg_color)
                    )
                }
            }

            val statusCode = appointment.statusCode
            // Canceled and declined appointments share the cancelled text color; every other code
            // gets the normal color.
            when (statusCode) {
                Constants.AppointmentStatus.CANCELED.code ->
                    holder.statusTextView.setTextColor(
                        context.resources.getColor(R.color.cancelled_appointment_text_color)
                    )

                Constants.AppointmentStatus.DECLINED.code ->
                    holder.statusTextView.setTextColor(
                        context.resources.getColor(R.color.cancelled_appointment_text_color)
                    )
                else ->
                    holder.statusTextView.setTextColor(
                        context.resources.getColor(R.color.normal_text_color)
                    )
            }
        }
    }

    companion object {

        /**
         * Matched against the raw serviceType string of each appointment.
         */
        private const val SERVICE_TYPE_TELE_MED = "remote"
        private const val SERVICE_TYPE_ON_SITE = "on_site"
        private const val SERVICE_TYPE_PHONE_CALL = "phone"

        /**
         * Items are matched by id; a matched item is rebound when any of its fields changed.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Appointment>() {

            override fun areItemsTheSame(oldAppointment: Appointment, newAppointment: Appointment): Boolean {
                return oldAppointment.id == newAppointment.id
            }

            // DiffUtil calls this only for pairs that areItemsTheSame has already matched by id,
            // and it relies on Appointment's equals.
            override fun areContentsTheSame(oldAppointment: Appointment, newAppointment: Appointment): Boolean {
                return oldAppointment == newAppointment
            }
        }
    }

    /**
     * Declared inner so it can reach the adapter's getItem and the click listener.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        val appointmentIcon: ImageView = view.findViewById(R.id.appointment_type_icon)
        val appointmentCardLinearLayout: LinearLayout = view.findViewById(R.id.appointment_card_layout)
        val hourTextView: TextView = view.findViewById(R.id.hour_tv)
        val patientNameTextView: TextView = view.findViewById(R.id.patient_tv)
        val statusTextView: TextView = view.findViewById(R.id.notes_tv)

        init {
            // The whole card is the tap target.
            view.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // A tap on an unloaded placeholder, or on a card being removed (no position), is ignored.
            if (adapterPosition != RecyclerView.NO_POSITION)
                getItem(adapterPosition)?.let { appointmentCardClickListener.onAppointmentCardClick(it) }
        }
    }
}
