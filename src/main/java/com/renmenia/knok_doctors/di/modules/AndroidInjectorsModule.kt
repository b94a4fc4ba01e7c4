/*
 * Each @ContributesAndroidInjector method makes Dagger generate a subcomponent for the class it
 * returns. An activity or service that calls AndroidInjection.inject(this) gets its @Inject fields
 * from the subcomponent for its own concrete class. That subcomponent sees every app-component
 * binding plus the modules listed on it, so a screen's ViewModelFactory only resolves when its
 * module provides all of that view model's use cases. Entries without a scope or modules draw only
 * on app-wide bindings.
 */
package com.renmenia.knok_doctors.di.modules

import com.renmenia.knok_doctors.AboutActivity
import com.renmenia.knok_doctors.DoctorMainActivity
import com.renmenia.knok_doctors.KnokFirebaseMessagingService
import com.renmenia.knok_doctors.appointment_notification.HomeAppointmentNotificationActivity
import com.renmenia.knok_doctors.appointment_notification.MultipleNotificationsActivity
import com.renmenia.knok_doctors.appointment_notification.VideoAppointmentNotificationActivity
import com.renmenia.knok_doctors.auth.LoginActivity
import com.renmenia.knok_doctors.auth.RecoverPasswordActivity
import com.renmenia.knok_doctors.auth.ResetPasswordActivity
import com.renmenia.knok_doctors.auth.SignUpActivity
import com.renmenia.knok_doctors.availability.AvailabilityFragment
import com.renmenia.knok_doctors.availability.SetAvailabilityFragment
import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors.finish_appointment.FinishHomeAppointmentActivity
import com.renmenia.knok_doctors.finish_appointment.FinishVideoAppointmentActivity
import com.renmenia.knok_doctors.history.HistoryFragment
import com.renmenia.knok_doctors.history.PastAppointmentSummaryActivity
import com.renmenia.knok_doctors.launcher.LauncherActivity
import com.renmenia.knok_doctors.launcher.LauncherModule
import com.renmenia.knok_doctors.notes.EditNotesActivity
import com.renmenia.knok_doctors.profile.LanguagesSettingsActivity
import com.renmenia.knok_doctors.profile.ProfileActivity
import com.renmenia.knok_doctors.profile.SetLocationRangeActivity
import com.renmenia.knok_doctors.schedule.ScheduleFragment
import com.renmenia.knok_doctors.schedule.ScheduledAppointmentSummaryActivity
import com.renmenia.knok_doctors.video.VideoActivity

import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * One injector per activity, fragment and service, each with the module its view model needs.
 * All live in the app component, so fragments are siblings of their host activity's component.
 */
@Module
interface AndroidInjectorsModule {

    @PerActivity
    @ContributesAndroidInjector(modules = [LauncherModule::class])
    fun launcherActivity(): LauncherActivity

    @PerActivity
    @ContributesAndroidInjector(modules = [LoginUseCasesModule::class])
    fun loginActivity(): LoginActivity

    @PerActivity
    @ContributesAndroidInjector(modules = [RecoverPasswordModule::class])
    fun recoverPasswordActivity(): RecoverPasswordActivity

    @PerActivity
    @ContributesAndroidInjector(modules = [ResetPasswordModule::class])
    fun resetPasswordActivity(): ResetPasswordActivity

    /**
     * No scope and no extra modules: sign-up is injected only from app-component bindings.
     */
    @ContributesAndroidInjector
    fun signUpActivity(): SignUpActivity

    @PerActivity
    @ContributesAndroidInjector(modules = [DoctorMainActivityUseCasesModule::class])
    fun doctorMainActivity(): DoctorMainActivity

    /**
     * The multiple-notifications screen and the home appointment screen share
     * HomeNotificationModule, so both get the same extra bindings.
     */
    @PerActivity
    @ContributesAndroidInjector(modules = [HomeNotificationModule::class])
    fun multipleNotificationsActivity(): MultipleNotificationsActivity

    @PerActivity
    @ContributesAndroidInjector(modules = [HomeNotificationModule::class])
    fun homeAppointmentNotificationActivity(): HomeAppointmentNotificationActivity

    @PerActivity
    @ContributesAndroidInjector(modules = [VideoAppointmentsNotificationUseCasesModule::class])
    fun videoAppointmentNotificationActivity(): VideoAppointmentNotificationActivity

    @PerActivity
    @ContributesAndroidInjector(modules = [ShareFilesModule::class])
    fun videoActivity(): VideoActivity

    /**
     * Both finish screens use FinishAppointmentActivityModule, so the bindings they get from it
     * are the same.
     */
    @PerActivity
    @ContributesAndroidInjector(modules = [FinishAppointmentActivityModule::class])
    fun finishHomeAppointmentActivity(): FinishHomeAppointmentActivity

    @PerActivity
    @ContributesAndroidInjector(modules = [FinishAppointmentActivityModule::class])
    fun finishVideoAppointmentActivity(): FinishVideoAppointmentActivity

    /**
     * The video call and both appointment summaries get their bindings from ShareFilesModule.
     */
    @PerActivity
    @ContributesAndroidInjector(modules = [ShareFilesModule::class])
    fun scheduledAppointmentSummaryActivity(): ScheduledAppointmentSummaryActivity

    @PerActivity
    @ContributesAndroidInjector(modules = [ShareFilesModule::class])
    fun pastAppointmentSummaryActivity(): PastAppointmentSummaryActivity

    @PerActivity
    @ContributesAndroidInjector(modules = [EditNoteModule::class])
    fun editNotesActivity(): EditNotesActivity

    @PerActivity
    @ContributesAndroidInjector(modules = [MyInfoModule::class])
    fun profileActivity(): ProfileActivity

    /**
     * Languages, location range and About take no scope or modules, like sign-up.
     */
    @ContributesAndroidInjector
    fun languagesSettingsActivity(): LanguagesSettingsActivity

    @ContributesAndroidInjector
    fun setLocationRangeActivity(): SetLocationRangeActivity

    @ContributesAndroidInjector
    fun aboutActivity(): AboutActivity

    @PerActivity
    @ContributesAndroidInjector(modules = [ScheduleModule::class])
    fun scheduleFragment(): ScheduleFragment

    @PerActivity
    @ContributesAndroidInjector(modules = [AvailabilityFragModule::class])
    fun availabilityFragment(): AvailabilityFragment

    @PerActivity
    @ContributesAndroidInjector(modules = [SetAvailabilityFragmentUseCasesModule::class])
    fun setAvailabilityFragment(): SetAvailabilityFragment

    @PerActivity
    @ContributesAndroidInjector(modules = [HistoryModule::class])
    fun historyFragment(): HistoryFragment

    /**
     * The messaging service injects itself in onCreate before super.onCreate, drawing its use
     * cases from this module and the app graph.
     */
    @PerActivity
    @ContributesAndroidInjector(modules = [KnokFirebaseMessagingServiceModule::class])
    fun knokFirebaseMessagingService(): KnokFirebaseMessagingService
}
