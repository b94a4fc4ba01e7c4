/*
 * Loads appointments one page at a time from the remote service for the paging library, filtered
 * by the date range and appointment type fixed at construction. Each load requests one page of
 * PAGE_SIZE items and maps the remote response to domain appointments. It then passes the list to
 * the paging callback together with the adjacent page key. All three load methods add their
 * subscriptions to one CompositeDisposable, and invalidate clears it before the source is marked
 * invalid.
 */
package com.renmenia.knok_doctors_data

import android.util.Log
import androidx.paging.PageKeyedDataSource
import com.renmenia.knok_doctors_data.mappers.AppointmentsMapper
import com.renmenia.knok_doctors_data.services.AppointmentService
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentsUseCase
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class AppointmentsDataSource (
    private val appointmentService: AppointmentService,
    private val appointmentsUseCaseParams: GetAppointmentsUseCase.Params
): PageKeyedDataSource<Int, Appointment>() {

    /**
     * Holds the request subscriptions from loadInitial, loadAfter and loadBefore; only invalidate
     * clears it.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Appointment>
    ) {
        // The first page reports no previous key (null). Its next key comes from the total page
        // count, so a response with 3 total pages gives key 2.
        appointmentService
            .getAll(
                appointmentsUseCaseParams.startDate,
                appointmentsUseCaseParams.endDate,
                appointmentsUseCaseParams.appointmentType,
                FIRST_PAGE,
                PAGE_SIZE
            )
            .map { remoteAppointments ->
                AppointmentsMapper.fromRemote(remoteAppointments)
            }
            .subscribeBy(
                onError = {
                    Log.d("Failure", it.localizedMessage)
                },
                onNext = {
                    callback.onResult(it.appointmentList, null, getNextPageKey(FIRST_PAGE, it.totalPages))
                }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Fetches the page numbered params.key and reports the key after it; the paging library stops
     * asking for later pages once that key is null.
     */
    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Appointment>) {
        appointmentService
            .getAll(
                appointmentsUseCaseParams.startDate,
                appointmentsUseCaseParams.endDate,
                appointmentsUseCaseParams.appointmentType,
                params.key,
                PAGE_SIZE
            )
            .map { remoteAppointments ->
                AppointmentsMapper.fromRemote(remoteAppointments)
            }
            .subscribeBy(
                onError = {
                    Log.d("Failure", it.localizedMessage)
                },
                onNext = {
                    callback.onResult(it.appointmentList, getNextPageKey(params.key, it.totalPages))
                }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Fetches the page numbered params.key and reports the key below it, so page 3 yields 2 and
     * page 1 yields null, which ends backward loading.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Appointment>) {
        appointmentService
            .getAll(
                appointmentsUseCaseParams.startDate,
                appointmentsUseCaseParams.endDate,
                appointmentsUseCaseParams.appointmentType,
                params.key,
                PAGE_SIZE
            )
            .map { remoteAppointments ->
                AppointmentsMapper.fromRemote(remoteAppointments)
            }
            .subscribeBy(
                onError = {
                    Log.d("Failure", it.localizedMessage)
                },
                onNext = {
                    callback.onResult(it.appointmentList, getPreviousPageKey(params.key))
                }
            )
            .addTo(compositeDisposable)
    }

    override fun invalidate() {
        // Clearing before super.invalidate disposes requests still in flight, so they do not
        // deliver results to this source's callbacks after it is invalidated; clear, unlike
        // dispose, leaves the container usable.
        compositeDisposable.clear()
        super.invalidate()
    }

    companion object {
        const val FIRST_PAGE = 1
        const val PAGE_SIZE = 10
    }

    /**
     * A null totalPages counts as having no more pages; for example, page 2 of 3 gives 3 and page
     * 3 of 3 gives null.
     */
    private fun getNextPageKey(currentPage: Int, totalPages: Int?): Int? {
        return if (totalPages != null && currentPage < totalPages) currentPage + 1 else null
    }

    private fun getPreviousPageKey(currentPage: Int): Int? {
        return if (currentPage > FIRST_PAGE) currentPage - 1 else null
    }
}
