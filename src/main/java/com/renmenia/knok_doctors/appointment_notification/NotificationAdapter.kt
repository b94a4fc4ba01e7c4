/*
 * Shows a list of appointments as notification cards, with an on-site layout or a video layout
 * chosen per row. getItemViewType picks the type from serviceType, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the shared fields plus, for on-site rows only, phone
 * and address. A confirm click passes the appointment and its current position to the listener.
 * removeItem only edits the shared list, so the caller must also notify the adapter.
 */
package com.renmenia.knok_doctors.appointment_notification

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors_domain.models.Appointment
import java.util.Locale

class NotificationAdapter(
    private val notificationListener: NotificationClickListener,
    val appointments: ArrayList<Appointment>
) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    /**
     * Any view type other than HOME_VIEW_TYPE gets the video layout in onCreateViewHolder.
     */
    private var HOME_VIEW_TYPE = 11
    private var VIDEO_VIEW_TYPE = 22

    /**
     * The adapter is not notified here, so the caller must do it after this call; an out-of-range
     * position throws IndexOutOfBoundsException.
     */
    fun removeItem(position: Int) {
        appointments.removeAt(position)
    }

    interface NotificationClickListener{
        fun onConfirmClick(appointment: Appointment, position: Int)
    }

    /**
     * Both card layouts must contain these ids, since both view types build this same holder.
     */
    inner class ViewHolder(val view:View): RecyclerView.ViewHolder(view){
        val cardTitle:AppCompatTextView = view.findViewById(R.id.card_title)
        val whenText: AppCompatTextView = view.findViewById(R.id.when_text)
        val whoText: AppCompatTextView = view.findViewById(R.id.who_text)
        val symptoms: AppCompatTextView = view.findViewById(R.id.symptoms_text)
        val confirmButton:Button = view.findViewById(R.id.confirm_button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationAdapter.ViewHolder {
        return if(viewType == HOME_VIEW_TYPE){
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_home_appointment_notification, parent, false))
        }else{
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_video_appointment_notification, parent, false))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: NotificationAdapter.ViewHolder, position: Int) {
        val res = holder.itemView.resources
        val appointment = appointments[position]

        holder.cardTitle.text = appointment.patient?.name

        val date = appointment.startTime?.toLocalDateTime()
        // Yields, for example, "Monday, 05 March 14:30"; capitalize raises the first letter for
        // locales whose day and month names are lowercase.
        holder.whenText.text = date?.toString("EEEE",Locale.getDefault())?.capitalize() + ", " +
                date?.toString("dd")+ " " +
                date?.toString("MMMM", Locale.getDefault())?.capitalize()+ " " +
                date?.toString("HH:mm")

        if(appointment.personal){
            holder.whoText.text = res.getString(R.string.for_me)
        }else{
            // The for_others_text string is formatted with the appointment's age and gender.
            holder.whoText.text = res.getString(R.string.for_others_text, appointment.age, appointment.gender)
        }

        holder.symptoms.text = appointment.symptoms?.joinToString(" ")

        // The phone and address views are looked up at bind time because only on-site rows show
        // them.
        if(holder.itemViewType==HOME_VIEW_TYPE){
            val phoneNumberTextView = holder.view.findViewById<AppCompatTextView>(R.id.phone_number)
            val addressTextView = holder.view.findViewById<AppCompatTextView>(R.id.address_textview)
            phoneNumberTextView.text = appointment.patient?.phoneNumber
            addressTextView.text = appointment.address+"\n"+appointment.addressDetails
        }

        holder.confirmButton.setOnClickListener {
            // The position at the click: rows below a removed one move up without being bound again.
            notificationListener.onConfirmClick(appointment, holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int {
        return appointments.size
    }

    override fun getItemViewType(position: Int): Int {
        val appointment = appointments[position]
        // Only the exact value "on_site" gives the home layout; every other value, null included,
        // gives the video layout.
        return if(appointment.serviceType == "on_site"){
            HOME_VIEW_TYPE
        }else{
            VIDEO_VIEW_TYPE
        }
    }

}
