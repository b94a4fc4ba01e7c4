/*
 * Runs a video consultation for one appointment. Intent extras supply the appointment, session id
 * and token, and once camera and mic permissions are granted a session is built and connected. On
 * connection the local camera is published into its own container. Each incoming remote stream
 * gets a subscriber whose view is wrapped in a tile tagged with the stream id and placed in a
 * flexbox grid that is resized by tile count. While the activity is stopped, a service is started
 * with the same call data and stopped again on resume or destroy. A bottom sheet lists and uploads
 * appointment files through the view model, whose observed states update the sheet and show
 * toasts.
 */
package com.renmenia.knok_doctors.video

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors_domain.models.Appointment
import com.opentok.android.BaseVideoRenderer
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.opentok.android.SubscriberKit
import dagger.android.AndroidInjection
import javax.inject.Inject
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as the listener for session, publisher, subscriber connection and video events and for the
 * shared-files sheet, so every SDK callback lands on this instance; most of them only log.
 */
class VideoActivity : BaseActivity(), Session.SessionListener, PublisherKit.PublisherListener,
    SubscriberKit.VideoListener,
    SubscriberKit.SubscriberListener,
    SharedFilesBottomSheetDialog.SharedFilesListener {

    private val LOG_TAG = "VideoActivity"
    /**
     * Upper bound on remote tiles in the flexbox; checked both before subscribing in
     * onStreamReceived and again in addSubscriber.
     */
    private val MAX_NUM_SUBSCRIBERS = 5
    private var mSession: Session? = null
    private var mPublisher: Publisher? = null

    private var mPublisherViewContainer: FrameLayout? = null
    private var mSubscriberViewContainer: FrameLayout? = null
    private var mFlexboxContainer: FlexboxLayout? = null

    private var mSwitchCameraButton: FloatingActionButton? = null
    private var mHangUpButton: FloatingActionButton? = null
    private var mFilesButton: FloatingActionButton? = null
    private var mMicButton: FloatingActionButton? = null
    private lateinit var mButtonContainer: LinearLayout

    /**
     * Token and session id come from intent extras; they are used to connect and are forwarded to
     * the service in onStop, so they must stay set for the life of the activity.
     */
    private var mVideoToken: String? = null
    private var mSessionId: String? = null
    private var mAppointment: Appointment? = null
    private var mSharedFilesBottomSheetDialog: SharedFilesBottomSheetDialog? = null

    private var mWarningTextTop: TextView? = null
    private var mWarningTextBottom: TextView? = null
    private var mWarningImage: ImageView? = null

    @Inject
    lateinit var viewModel: VideoViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<VideoViewModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, as Dagger Android requires, so the injected fields
        // exist before the base class or restored state can use them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video)

        // The injected instance is replaced by the one from ViewModelProviders, which is scoped to
        // this activity and kept across configuration changes; observeViewStates then binds to
        // that scoped instance.
        viewModel =
            ViewModelProviders.of(this, viewModelFactory).get(VideoViewModel::class.java)
        observeViewStates()


        val extras = intent.extras
        // Permissions, and therefore the session, are only requested when extras exist; without
        // them the screen shows its views but never connects.
        if (extras != null) {
            mAppointment =
                extras.getSerializable("appointment") as Appointment

            mVideoToken = extras.getString("video_token")
            mSessionId = extras.getString("session")
            requestPermissions()
        }

        initViews()
    }

    override fun onResume() {
        val intent = Intent(this, VideoConsultationService::class.java)
        // Stops the service that onStop starts, so it runs only while the activity is out of the
        // foreground.
        stopService(intent)
        super.onResume()
    }

    /**
     * Hands the call data to the service when the activity leaves the foreground; the session
     * itself is not disconnected here.
     */
    override fun onStop() {
        val intent = Intent(this, VideoConsultationService::class.java)
        intent.putExtra("video_token", mVideoToken)
        intent.putExtra("session", mSessionId)
        intent.putExtra("appointment", mAppointment)

        startService(intent)
        super.onStop()
    }

    override fun onDestroy() {
        // Disconnecting before stopping the service ends the call whenever the activity is
        // destroyed, whether by hang-up, back or the system.
        if (mSession != null) {
            mSession!!.disconnect()
        }

        val intent = Intent(this, VideoConsultationService::class.java)
        stopService(intent)

        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what lets it call the @AfterPermissionGranted method
        // once all permissions for request code 3 are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * The request code 3 must match the one passed to EasyPermissions.requestPermissions below, so
     * a later grant re-runs this method and reaches configureVideoSession.
     */
    @AfterPermissionGranted(3)
    private fun requestPermissions() {
        val perms = arrayOf(Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            configureVideoSession()
        } else {
            EasyPermissions.requestPermissions(this, "This app needs access to your camera and mic to make video calls",
                    3, *perms)
        }

    }

    private fun configureVideoSession() {
        // Builds the session for the id from the intent and connects with the token; the listener
        // is set before connect so onConnected is delivered here.
        mSession = Session.Builder(this, "YOUR_OPENTOK_API_KEY", mSessionId).build()
        mSession!!.setSessionListener(this)
        mSession!!.connect(mVideoToken)

    }

    private fun initViews() {
        mPublisherViewContainer = findViewById<FrameLayout>(R.id.publisher_container)
        mSubscriberViewContainer = findViewById<FrameLayout>(R.id.subscriber_container)
        mFlexboxContainer = findViewById<FlexboxLayout>(R.id.flexbox_layout)
        mSwitchCameraButton = findViewById<FloatingActionButton>(R.id.switch_camera_button)
        mWarningTextTop = findViewById<TextView>(R.id.warning_text_top)
        mWarningTextBottom = findViewById<TextView>(R.id.warning_text_bottom)
        mWarningImage = findViewById<ImageView>(R.id.warning_image)
        mFilesButton = findViewById<FloatingActionButton>(R.id.files_button)
        mHangUpButton = findViewById<FloatingActionButton>(R.id.hang_up_button)
        mMicButton = findViewById<FloatingActionButton>(R.id.mic_button)
        mButtonContainer = findViewById<LinearLayout>(R.id.button_container)

        // Tapping the remote video area toggles the control bar, using the slide animation from
        // hideButtonContainer and showButtonContainer.
        mSubscriberViewContainer?.setOnClickListener({
            when (this@VideoActivity.mButtonContainer.isShown) {
                true -> hideButtonContainer()
                false -> showButtonContainer()
            }

        })

        mSwitchCameraButton?.setOnClickListener {
            if (mPublisher != null) {
                mPublisher?.cycleCamera()
            }
        }

        mHangUpButton?.setOnClickListener {
            mSession?.disconnect()
            finish()
        }

        mFilesButton?.setOnClickListener {
            showSharedFiles()
        }

        mMicButton?.setOnClickListener {
            // If the publisher is null the comparison is false, so the else branch runs: the icon
            // switches to mic_on and the null-safe assignment does nothing.
            if (mPublisher?.publishAudio == true) {
                mMicButton?.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.mic_off))
                mPublisher?.publishAudio = false
            }
            else {
                mMicButton?.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.mic_on))
                mPublisher?.publishAudio = true
            }
        }
    }

    private fun hideButtonContainer() {
        val transition = Slide(Gravity.BOTTOM)
            .setDuration(300)
            .addTarget(mButtonContainer)
        // Starting a delayed transition on the parent before changing visibility makes the change
        // animate as a 300 ms slide from the bottom; showButtonContainer works the same way.
        TransitionManager.beginDelayedTransition(mButtonContainer.parent as ViewGroup, transition)
        mButtonContainer.visibility = View.GONE
    }

    private fun showButtonContainer() {
        val transition = Slide(Gravity.BOTTOM)
            .setDuration(300)
            .addTarget(mButtonContainer)
        TransitionManager.beginDelayedTransition(mButtonContainer.parent as ViewGroup, transition)
        mButtonContainer.visibility = View.VISIBLE
    }

    private fun showSharedFiles() {
        // A new dialog is created on each tap and kept in the field so observeViewStates can push
        // file lists into the one currently shown.
        mSharedFilesBottomSheetDialog = SharedFilesBottomSheetDialog(this, this)
        mSharedFilesBottomSheetDialog?.show()
    }

    /**
     * Called by the sheet to load files; the result arrives later as GetFilesSuccessState or
     * ErrorState in observeViewStates. Nothing is requested when the appointment or its id is
     * null.
     */
    override fun getSharedFiles() {
        mAppointment?.id?.let {
            viewModel.getAppointmentFiles(it)
        }
    }

    override fun onSendFilesClick() {
        showFileChooser()
    }

    private fun showFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        // Request code 1 is matched in onActivityResult to pick up the chosen file.
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.select_files_prompt)),
                1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only a successful pick with request code 1 uploads; the MIME type is read from the
        // content resolver, and the upload is skipped when the URI, type or appointment id is
        // null.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {

                val uri = data?.dataString
                val mimeType = uri?.let { contentResolver.getType(Uri.parse(it)) }

                if (uri != null && mimeType != null) {
                    mAppointment?.id?.let {
                        viewModel.uploadFile(it, uri, mimeType)
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    //<editor-fold desc="SESSION AND PUBLISHER LISTENER METHOD OVERRIDES">

    override fun onConnected(session: Session?) {
        Log.d(LOG_TAG, "onConnected: Connected to session: ${session?.sessionId}")
        // Publishing needs a connected session, so the publisher is created only from this
        // callback.
        configurePublisher()
    }

    private fun configurePublisher() {
        mPublisher = Publisher.Builder(this)
                .build()

        mPublisher?.setPublisherListener(this)


        // add publisher view to view hierarchy
        mPublisherViewContainer?.addView(mPublisher?.view)

        // Placing the publisher surface on top keeps the local preview visible above the remote GL
        // surfaces that share the window.
        if (mPublisher?.view is GLSurfaceView) {
            (mPublisher?.view as GLSurfaceView).setZOrderOnTop(true)
        }

        mSession?.publish(mPublisher)
    }

    override fun onDisconnected(session: Session?) {
        Log.d(LOG_TAG, "onDisconnected: Disconnected from session: ${session?.sessionId}")
    }

    override fun onStreamReceived(session: Session?, stream: Stream?) {
        Log.d(LOG_TAG, "onStreamReceived: New Stream Received ${stream?.streamId} in session: ${session?.sessionId}")
        // Listeners are attached to every received stream, even one that ends up not subscribed.
        val subscriber = Subscriber.Builder(this, stream)
                .build()
        subscriber.setSubscriberListener(this)
        subscriber.setVideoListener(this)

        // A stream past the tile limit is not subscribed, so it plays nothing without a tile.
        if (mFlexboxContainer!!.childCount < MAX_NUM_SUBSCRIBERS) mSession?.subscribe(subscriber)

        // addSubscriber repeats the limit check after subscribe; since no tile is added between
        // the two checks, a stream refused there was also not subscribed above.
        addSubscriber(subscriber)

        // Any new stream hides the out-of-session warning that is shown when the last tile is
        // removed.
        showStreamDropped(false)
    }

    override fun onStreamDropped(session: Session?, stream: Stream?) {
        Log.d(LOG_TAG, "onStreamDropped: Stream Dropped: ${stream?.streamId} in session: ${session?.sessionId}")

        // Removes the remote stream's tile, found by its stream id.
        removeSubscriber(stream!!)
    }

    override fun onError(session: Session?, opentokError: OpentokError?) {
        Log.d(LOG_TAG, "onError: ${opentokError?.errorDomain} : ${opentokError?.errorCode} - ${opentokError?.message} in session: ${session?.sessionId}")
    }

    override fun onStreamCreated(publisherKit: PublisherKit?, stream: Stream?) {
        Log.d(LOG_TAG, "onStreamCreated: Publisher Stream Created. Own stream ${stream?.streamId}")
    }

    override fun onStreamDestroyed(publisherKit: PublisherKit?, stream: Stream?) {
        Log.d(LOG_TAG, "onStreamDestroyed: Publisher Stream Destroyed. Own stream ${stream?.streamId}")
    }

    override fun onError(publisherKit: PublisherKit?, opentokError: OpentokError?) {
        Log.d(LOG_TAG, "onError: ${opentokError?.errorDomain} : ${opentokError?.errorCode} - ${opentokError?.message}")
    }

    //</editor-fold>

    //<editor-fold desc="SUBSCRIBER LISTENER METHOD OVERRIDES">

    override fun onDisconnected(subscriberKit: SubscriberKit?) {
        Log.i("telemedicine", "SubscriberKit.StreamListener onDisconnected")
    }

    override fun onVideoDataReceived(subscriberKit: SubscriberKit?) {
        Log.i("telemedicine", "SubscriberKit.VideoListener onVideoDataReceived")
    }

    override fun onVideoEnabled(subscriberKit: SubscriberKit?, reason: String?) {
        Log.i("telemedicine", "SubscriberKit.VideoListener onVideoEnabled")
    }

    override fun onVideoDisableWarning(subscriberKit: SubscriberKit?) {
        Log.i("telemedicine", "SubscriberKit.VideoListener onVideoDisableWarning")
    }

    override fun onVideoDisableWarningLifted(subscriberKit: SubscriberKit?) {
        Log.i("telemedicine", "SubscriberKit.VideoListener onVideoDisableWarningLifted")
    }

    override fun onVideoDisabled(subscriberKit: SubscriberKit?, reason: String?) {
        Log.i("telemedicine", "SubscriberKit.VideoListener onVideoDisabled")
    }

    override fun onConnected(subscriberKit: SubscriberKit?) {
        // Only the subscriber connection fires the analytics event; it passes the current
        // appointment, which is null when extras were absent.
        analytics.triggerConnectionEstablishedEvent(mAppointment)
        Log.d(LOG_TAG, "onConnected: Subscriber connected. Stream: ${subscriberKit?.stream?.streamId}")
    }

    override fun onError(subscriberKit: SubscriberKit?, opentokError: OpentokError?) {
        Log.e(LOG_TAG, "onError: ${opentokError?.errorDomain} : ${opentokError?.errorCode} - ${opentokError?.message}")
    }

    //</editor-fold>

    override fun onBackPressed() {
        // Disconnects the session so leaving by back ends the call, not just the screen.
        mSession?.disconnect()
        super.onBackPressed()
    }

    /**
     * The warning is shown by removeSubscriber when no tiles remain and hidden by
     * onStreamReceived.
     */
    private fun showStreamDropped(visible: Boolean) {
        if (visible) {
            mWarningImage?.visibility = View.VISIBLE
            mWarningTextBottom?.visibility = View.VISIBLE
            mWarningTextTop?.visibility = View.VISIBLE
            mWarningTextTop?.text = getString(R.string.patient_out_of_session)
        }
        else {
            mWarningImage?.visibility = View.GONE
            mWarningTextBottom?.visibility = View.GONE
            mWarningTextTop?.visibility = View.GONE
        }

    }

    private fun observeViewStates() {
        // The observer is tied to this activity's lifecycle, so states are delivered only while it
        // is started.
        viewModel.state.observe(this, Observer {
            when(it) {
                is VideoViewModel.VideoViewState.FileUploadedSuccessState -> {
                    showMessage(getString(R.string.file_upload_success))
                }

                is VideoViewModel.VideoViewState.ErrorState -> {
                    showMessage(it.message)

                    // On error the sheet is cleared with an empty list, so it does not keep
                    // showing a previous file list.
                    mSharedFilesBottomSheetDialog?.updateData(listOf())
                }

                is VideoViewModel.VideoViewState.UploadingFileState -> {
                    showMessage(getString(R.string.uploading_file))
                }

                is VideoViewModel.VideoViewState.GetFilesSuccessState -> {
                    mSharedFilesBottomSheetDialog?.updateData(it.fileList)
                }
            }
        })
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Lays out tiles by count: each tile's minimum height is the container height divided by
     * divisor, and flexBasisPercent sets its share of a row's width.
     */
    private fun adjustFlexItems(numberOfItems: Int) {

        var divisor: Int
        var percent = 0.5f

        // Worked cases: 1 tile gets divisor 1 and basis 0.5, then grows to fill the row; 2 tiles
        // get divisor 2 and basis 1, so they stack as two full-width rows; 3 and 4 reach the range
        // branch (2 was caught earlier) with divisor 2 and basis 0.5, a two-by-two grid; 5 gets
        // divisor 3. With a 1200 px container and 4 tiles, each minHeight is 600.
        when (numberOfItems) {
            1 -> divisor = 1
            2 -> {
                divisor = 2
                percent = 1f
            }
            in 2..4 -> divisor = 2
            5 -> divisor = 3
            else -> divisor = 1
        }


        for (i in 0 until mFlexboxContainer!!.flexItemCount) {
            val flexItem = mFlexboxContainer!!.getFlexItemAt(i)
            // Width 0 with flexGrow 1 lets the basis percent and growth decide the width instead
            // of a fixed size; a new params object replaces each tile's old one.
            val params = FlexboxLayout.LayoutParams(0, 300)
            params.minHeight = mFlexboxContainer!!.height / divisor
            params.flexBasisPercent = percent
            params.flexGrow = 1f

            flexItem.layoutParams = params
        }
        mFlexboxContainer!!.refreshDrawableState()
    }

    private fun addSubscriber(subscriber: Subscriber) {
        // Beyond the cap the stream gets no tile and a toast is shown; since it was not subscribed
        // either, it is neither shown nor played.
        if (mFlexboxContainer!!.childCount >= MAX_NUM_SUBSCRIBERS) {
            Toast.makeText(this, "New subscriber ignored. Maximum number of subscribers limit reached.", Toast.LENGTH_LONG).show()
            return
        }

        // set scaling mode - must be called on the view if it is to be resized
        subscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL)

        // The tag holds the stream id so findViewForStream can match this tile when the stream
        // drops.
        val subscriberTile = LinearLayout(baseContext)
        subscriberTile.tag = subscriber.stream.streamId

        subscriberTile.addView(subscriber.view)
        mFlexboxContainer?.addView(subscriberTile)

        // Recomputes the layout for the new count; going from 2 to 3 tiles, for example, switches
        // from full-width rows to half-width tiles.
        adjustFlexItems(mFlexboxContainer!!.flexItemCount)
    }

    private fun removeSubscriber(stream: Stream) {
        val subscriberTile = findViewForStream(stream)

        // An empty grid has nothing to remove, so the layout and the warning are left unchanged.
        if (mFlexboxContainer!!.flexItemCount == 0) {
            return
        }

        mFlexboxContainer!!.removeView(subscriberTile)

        // After removal the remaining tiles are resized for the new count; when none remain, the
        // warning is shown.
        adjustFlexItems(mFlexboxContainer!!.flexItemCount)

        if (mFlexboxContainer!!.childCount == 0) showStreamDropped(true)
    }

    /*
     * Finds the container view of a subscriber by the stream id stored in its tag.
     */
    private fun findViewForStream(stream: Stream): View? {
        // Linear scan over the tiles that returns the first one with a matching tag, or null when
        // none matches, such as for a stream that was refused at the cap.
        for (i in 0 until mFlexboxContainer!!.flexItemCount) {
            val flexItem = mFlexboxContainer!!.getFlexItemAt(i)
            if (flexItem.tag == stream.streamId) {
                return flexItem
            }
        }
        return null
    }
}
