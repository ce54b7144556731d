/*
 * Coordinates file picking and camera capture for a web view file chooser. A PickerBuilder owns
 * one PickerState that the setter classes fill in. createPicker records that state as pending and
 * returns a Picker, which checks permissions before passing the state on. Activity results later
 * take the pending state through consumeState, and the PickerState complete methods either deliver
 * Uris or call the cancel callback, then clear the state.
 */
package com.telverel.core.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.FileProvider
import timber.log.Timber
import com.telverel.core.logging.DomainLogProvider
import com.telverel.core.logging.Logger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FilePicker : Logger.LogProvider {
    val permissionRequester = PermissionRequester()
    /**
     * Only one pick is tracked: a new createPicker replaces an earlier pending state, and a
     * permission denial or a consume clears it.
     */
    private var pendingState: PickerState? = null
    var photoLauncher: ActivityResultLauncher<Uri>? = null
    var videoLauncher: ActivityResultLauncher<Uri>? = null
    var pickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null
    var documentLauncher: ActivityResultLauncher<WebChromeClient.FileChooserParams>? = null
    var mediaLauncher: ActivityResultLauncher<Array<String>>? = null

    // Hands the pending state to the block once, then forgets it
    fun consumeState(block: (PickerState) -> Unit) {
        // If nothing is pending the block does not run, so a second result for the same pick is
        // ignored.
        pendingState?.let(block)
        pendingState = null
    }

    fun createPicker(builder: PickerBuilder): Picker {
        pendingState = builder.state
        // This trailing lambda becomes the Picker's onCancelled, so a denial drops the pending
        // state and a late result finds nothing to complete.
        return Picker(builder, permissionRequester) {
            pendingState = null
        }
    }

    // Grouped state holder for the picker process
    class PickerState : Logger.LogProvider {
        var context: Context? = null
        var capturedUri: Uri? = null
        var acceptTypes: Array<String>? = null
        var fileChooserParams: WebChromeClient.FileChooserParams? = null
        var onCancelled: (() -> Unit)? = null
        var onFilesChosen: ((Array<Uri>) -> Unit)? = null

        // All the methods that can be called by a FilePicker concrete method
        // can have access to the grouped state for information
        // context, chooser params, etc

        fun prepareCaptureFile(isVideo: Boolean) {
            // A Uri from an earlier call is reused, so isVideo only counts on the first call of a
            // pick; the complete methods reset it.
            if (capturedUri != null) return
            // Completion clears the context, so without one no file is made and capturedUri stays
            // null.
            val ctx = context ?: return
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val baseDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: ctx.filesDir
            // The authority must match a declared FileProvider, or getUriForFile throws; e.g.
            // package com.example.app gives com.example.app.fileprovider.
            val authority = ctx.applicationContext.packageName + ".fileprovider"
            val filePrefix = if (isVideo) "MOV_" else "JPEG_"
            val fileSuffix = if (isVideo) ".mov" else ".jpg"
            // createTempFile puts random digits between the prefix and the suffix, e.g. JPEG_ plus
            // the timestamp, an underscore, the digits, then .jpg.
            val file = File.createTempFile("$filePrefix${timestamp}_", fileSuffix, baseDir)
            file.deleteOnExit()
            capturedUri = FileProvider.getUriForFile(ctx, authority, file)
        }

        fun completeWithCapture(success: Boolean) {
            Logger.debug(this, "completed"){
                put("is_file_picked", success)
                put("is_temp_file", true)
                put("files_count", 1)
            }
            // A capture that reports success but has no prepared Uri counts as a cancel.
            if (success && capturedUri != null) {
                onFilesChosen?.invoke(arrayOf(capturedUri!!))
            } else {
                onCancelled?.invoke()
            }
            // Clearing the callbacks and the context makes the state single use, so a later
            // completion calls nothing.
            capturedUri = null
            context = null
            onCancelled = null
            onFilesChosen = null
        }

        /**
         * Unlike a capture, an empty list still goes to onFilesChosen as an empty array and does
         * not call onCancelled.
         */
        fun completeWithFiles(files: List<Uri>) {
            Logger.debug(
                DomainLogProvider("Pickers"),
                "completed"
            ){
                put("is_file_picked", files.isNotEmpty())
                put("is_temp_file", false)
                put("files_count", files.size)
            }
            onFilesChosen?.invoke(files.toTypedArray())
            capturedUri = null
            context = null
            onCancelled = null
            onFilesChosen = null
        }

        override fun configure(builder: Logger.LogProvider.ProviderBuilder) {
            builder.domain = "Pickers"
            LogParamsHelper.addParameters(builder.extras, this)
        }
    }

    data class OptionAction(
        val titleId: Int,
        val action: () -> Unit
    )

    data class Picker(
        val builder: PickerBuilder,
        val permissionRequester: PermissionRequester,
        val onCancelled: () -> Unit
    ) {
        fun checkPermissionsAndPick(
            permissions: Array<String>,
            onGranted: (PickerState) -> Unit
        ) {
            // With no context the request is dropped and neither callback runs.
            val context = builder.state.context ?: return
            Timber.d("Checking for all permissions from $permissions")
            permissionRequester.requestPermissions(
                context,
                permissions
            ){ _, denied ->
                if (denied.isNotEmpty()) {
                    // One denied permission cancels the whole pick: the web callback runs first,
                    // then onCancelled clears the pending state.
                    Timber.w("Permissions denied, cancelling")
                    builder.state.onCancelled?.invoke()
                    onCancelled()
                } else {
                    Timber.d("Permissions granted, presenting picker")
                    onGranted(builder.state)
                }
            }
        }
    }

    /**
     * Turns the web view's chooser params into a document Intent that allows several files, and
     * returns the chosen Uris.
     */
    class FileChooserContract : ActivityResultContract<WebChromeClient.FileChooserParams, List<Uri>>() {
        override fun createIntent(context: Context, input: WebChromeClient.FileChooserParams): Intent {
            val intent = input.createIntent()
            intent.type = input.acceptTypes[0].ifBlank { "*/*" }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, input.acceptTypes)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
            // Any result other than RESULT_OK is treated as no data and yields an empty list.
            val data = if (resultCode == Activity.RESULT_OK) intent else null
            // A linked set keeps the order of selection and drops a Uri that appears both as data
            // and in the clip data.
            val resultUris = linkedSetOf<Uri>()
            if (data != null) {
                data.data?.let { resultUris.add(it) }
                data.getClipData()?.let { clip ->
                    for (i in 0 until clip.itemCount) {
                        clip.getItemAt(i).uri?.let { resultUris.add(it) }
                    }
                }
                if (data.getClipData() != null || resultUris.isNotEmpty()) {
                    return resultUris.toList()
                }
            }
            return emptyList()
        }
    }

    class PickerBuilder(
        context: Context
    ) {
        /**
         * The state is created once per builder and shared by every setter, listener and picker
         * built from it.
         */
        val state = PickerState().apply {
            this.context = context
        }
    }

    override fun configure(builder: Logger.LogProvider.ProviderBuilder) {
        builder.domain = "Pickers"
    }
}
