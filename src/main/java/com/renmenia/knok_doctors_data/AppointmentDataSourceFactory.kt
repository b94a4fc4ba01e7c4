/*
 * Supplies the Paging library with appointment data sources built from one service and a fixed set
 * of query params. Each create call, which Paging repeats whenever a source is invalidated, builds
 * a fresh AppointmentsDataSource.
 */
package com.renmenia.knok_doctors_data

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import com.renmenia.knok_doctors_data.services.AppointmentService
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentsUseCase

class AppointmentDataSourceFactory(
    private val appointmentService: AppointmentService,
    val params: GetAppointmentsUseCase.Params
) : DataSource.Factory<Int, Appointment>() {

    private val appointmentsDataSourceLiveData = MutableLiveData<PageKeyedDataSource<Int, Appointment>>()

    override fun create(): DataSource<Int, Appointment> {
        val appointmentDataSource = AppointmentsDataSource(appointmentService, params)

        // postValue delivers on the main thread later, so observers may see the new source only
        // after create has returned it, and quick repeated posts collapse to the latest.
        appointmentsDataSourceLiveData.postValue(appointmentDataSource)

        return appointmentDataSource
    }
}
