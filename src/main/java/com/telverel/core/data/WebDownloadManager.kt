/*
 * Downloads a file from a web URL into shared storage and reports the outcome to a
 * DownloadHandler. requestDownload stores the request in pendingDownloadData, asks the handler for
 * permission and then for a coroutine scope, and inside that scope fetchDownloadFileData derives
 * an extension, MIME type and file name. Below Android Q the system DownloadManager does the
 * transfer, and this class, acting as a BroadcastReceiver, resumes the suspended call from
 * onReceive through downloadResultHandler. From Q on, OkHttp streams the body into a pending
 * MediaStore entry. Both state fields hold a single value, so one download is tracked at a time.
 */
package com.telverel.core.data

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import timber.log.Timber

/**
 * Wrapper for downloading web files optionally sending GET request with cookies.
 */
class WebDownloadManager(
    private val context: Context,
    private val client: OkHttpClient
) : BroadcastReceiver() {

    /**
     * Callbacks supplied by the caller; the permission answer arrives through the callback
     * argument, and the download starts only when onDownloadRequestScope runs the block it is
     * given.
     */
    interface DownloadHandler {
        fun onDownloadRequestPermissions(callback: (Boolean) -> Unit)
        fun onDownloadRequestScope(block: suspend () -> Unit)
        fun onDownloadSuccess(remoteUri: Uri, localUri: Uri, mimeType: String?)
        fun onDownloadFailed(remoteUri: Uri, reason: Throwable)
    }

    data class DownloadFileData(
        val url: String,
        val userAgent: String,
        val contentDisposition: String,
        val mimeType: String
    ) {
        /**
         * Parsed once on first use, then reused for the request and as the remoteUri in every
         * result.
         */
        val uri: Uri by lazy { Uri.parse(url) }
    }

    /**
     * State for current active download request.
     */
    private var pendingDownloadData: DownloadFileData? = null

    /**
     * Outcome passed from either download path to fetchDownloadFileData; the String constructor of
     * Error wraps its message in a plain Throwable.
     */
    sealed class DownloadResult {
        data class Success(val remoteUri: Uri, val localUri: Uri, val mimeType: String?) : DownloadResult()
        data class Error(val remoteUri: Uri, val reason: Throwable) : DownloadResult() {
            constructor(remoteUri: Uri, reason: String) : this(remoteUri, Throwable(reason))
        }
    }

    /**
     * Suspends until onReceive matches the completion broadcast for the enqueued id and invokes
     * the registered callback; without that broadcast the coroutine stays suspended.
     */
    private suspend fun downloadPreQ(
        filename: String,
        mimeType: String?,
        data: DownloadFileData
    ): DownloadResult = suspendCoroutine { continuation ->
        val request = DownloadManager.Request(data.uri).apply {
            setMimeType(mimeType)
            // Sends the WebView cookies for this URL so that downloads behind a session use the
            // same login.
            addRequestHeader("cookie", CookieManager.getInstance().getCookie(data.url))
            addRequestHeader("User-Agent", data.userAgent)
            setDescription("Downloading file...")
            setTitle(filename)
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // The file lands in the public "/Telverel" directory under the name derived in
            // fetchDownloadFileData.
            setDestinationInExternalPublicDir("/Telverel", filename)
            allowScanningByMediaScanner()
        }
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = manager.enqueue(request)
        // Registered after enqueue; the callback clears the field before resuming, so the
        // continuation is resumed at most once.
        downloadResultHandler = DownloadResultHandler(id, data.uri) {
            downloadResultHandler = null
            continuation.resume(it)
        }
    }

    /**
     * Runs on the IO dispatcher because execute() and the stream copy block the thread.
     */
    private suspend fun downloadQ(
        filename: String,
        mimeType: String?,
        data: DownloadFileData
    ): DownloadResult = withContext(Dispatchers.IO) {
        try {
            val request = prepareRequest(data)
            val response = client.newCall(request.build()).execute()
            // A non-2xx response is closed and reported as an error before any MediaStore entry is
            // created.
            if (!response.isSuccessful) {
                response.close()
                return@withContext DownloadResult.Error(data.uri, "OkHttp failed for some reason")
            }
            val resolver = context.contentResolver
            val values = prepareContentValues(filename, mimeType)
            // The row is inserted with IS_PENDING set to 1 (see prepareContentValues); a null
            // result from insert ends the download with an error.
            val uri =
                resolver.insert(MediaStore.Files.getContentUri("external"), values)
                    ?: return@withContext DownloadResult.Error(
                        data.uri,
                        "MediaStore failed for some reason"
                    )
            val outputStream = resolver.openOutputStream(uri)
            // Copies the response body into the MediaStore stream through a buffered okio sink;
            // the explicit flush and close come before use closes the stream itself.
            outputStream?.use { target ->
                response.body?.let { body ->
                    target.sink()
                        .buffer()
                        .apply {
                            writeAll(body.source())
                            flush()
                            close()
                        }
                }
            }
            // Notify MediaStore of new file and complete
            values.clear()
            // Clearing IS_PENDING publishes the finished file to other apps.
            values.put(MediaStore.Files.FileColumns.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
            DownloadResult.Success(data.uri, uri, mimeType)
        } catch (e: Exception) {
            Timber.e(e, "Failed downloading file")
            DownloadResult.Error(data.uri, e)
        }
    }

    /**
     * The cookie header is added only when CookieManager has cookies for the URL.
     */
    private fun prepareRequest(data: DownloadFileData): Request.Builder {
        val request = Request.Builder()
        CookieManager.getInstance().getCookie(data.url)?.let { cookies ->
            request.addHeader("cookie", cookies)
        }
        request.addHeader("User-Agent", data.userAgent)
        request.url(data.uri.toString())
        return request
    }

    /**
     * Places the file in the Documents directory, hidden as pending until downloadQ clears the
     * flag.
     */
    private fun prepareContentValues(filename: String, mimeType: String?): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, filename)
        values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS)
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType)
        values.put(MediaStore.Files.FileColumns.IS_PENDING, 1)
        return values
    }

    internal suspend fun fetchDownloadFileData(handler: DownloadHandler) {
        // Returns without calling the handler when there is no pending request.
        val data = pendingDownloadData ?: return
        // The first matching case decides the extension. For example, contentDisposition
        // "attachment; filename=report.pdf" gives "pdf", the text after the first dot. A header
        // with "filename=" but no dot yields the whole header string.
        val extension = when {
            // With neither header nor MIME type available, the extension is read from the URL
            // itself.
            data.contentDisposition.isEmpty() && data.mimeType.isEmpty() -> MimeTypeMap.getFileExtensionFromUrl(
                data.url
            )
            data.contentDisposition.contains("filename=") -> data.contentDisposition.let {
                val extensionIndex = it.indexOf(".")
                if (extensionIndex != -1) {
                    it.substring(extensionIndex + 1, it.length)
                } else {
                    it
                }
            }
            // Maps the MIME type to an extension; the lookup may return null for unknown types.
            data.mimeType.isNotEmpty() -> MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(data.mimeType)
            else -> "file"
        }
        // The MIME type falls back to a lookup by extension and can still be null.
        val mimeType = data.mimeType.ifEmpty {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        // Takes the text after "filename=" and strips quotes. For example, "attachment;
        // filename=\"../a/b.pdf\"" becomes "b.pdf" through fileNameOf. Without "filename=",
        // substringAfter returns the whole header, so "inline" becomes the name. A rejected name
        // falls back to a timestamped one.
        val filename = if (data.contentDisposition.isNotEmpty()) {
            fileNameOf(data.contentDisposition.substringAfter("filename=").trim('"'))
        } else {
            null
        } ?: "Telverel_download_${System.currentTimeMillis()}.$extension"
        Timber.i("Starting download from ${data.uri} of type $mimeType to $filename")
        // Below Q the DownloadManager path is used; from Q on the MediaStore path is used.
        val downloadResult = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            downloadPreQ(filename, mimeType, data)
        } else {
            downloadQ(filename, mimeType, data)
        }
        // Every result is logged and forwarded to exactly one handler callback.
        when (downloadResult) {
            is DownloadResult.Success -> {
                Timber.i("Download successful")
                handler.onDownloadSuccess(
                    downloadResult.remoteUri,
                    downloadResult.localUri,
                    downloadResult.mimeType
                )
            }
            is DownloadResult.Error -> {
                Timber.e(downloadResult.reason, "Download failed")
                handler.onDownloadFailed(downloadResult.remoteUri, downloadResult.reason)
            }
        }
    }

    /**
     * Keeps only the last path segment for either separator, so "dir\\x.txt" gives "x.txt". It
     * returns null for blank, "." or "..", for example "a/" gives "".
     */
    private fun fileNameOf(value: String): String? =
        value.substringAfterLast('/')
            .substringAfterLast('\\')
            .takeIf { it.isNotBlank() && it != "." && it != ".." }

    /**
     * Ties a DownloadManager id to its remote URI and to the callback that resumes downloadPreQ.
     */
    class DownloadResultHandler(
        val id: Long,
        val remoteUri: Uri,
        val callback: (DownloadResult) -> Unit
    ) {
        fun reportSuccess(localUri: Uri, mimeType: String?) =
            callback(
                DownloadResult.Success(
                    remoteUri,
                    localUri,
                    mimeType
                )
            )

        fun reportError(reason: String) = callback(DownloadResult.Error(remoteUri, reason))

        fun reportError(reason: Throwable) = callback(DownloadResult.Error(remoteUri, reason))
    }

    /**
     * Known state of ongoing download request initialized by [WebDownloadManager.requestDownload].
     */
    private var downloadResultHandler: DownloadResultHandler? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        // Handles only completion broadcasts, only while a pre-Q download is waiting, and only for
        // its own id.
        if (intent?.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
        context ?: return
        val currentHandler = downloadResultHandler ?: return
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
        if (id != currentHandler.id) return
        val manager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadQuery = DownloadManager.Query().apply {
            setFilterById(id)
        }
        manager.query(downloadQuery)?.use { cursor ->
            if (cursor.moveToFirst()) {
                try {
                    val mimeType =
                        cursor.getString(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE)
                        )
                    val status =
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    // Any status other than successful, such as a failure, is reported as an error
                    // without reading the local path.
                    if (status != DownloadManager.STATUS_SUCCESSFUL) {
                        Timber.w("Download failed, status $status")
                        downloadResultHandler?.reportError("Download failed")
                        return
                    }
                    val localUri = cursor.getString(
                        cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)
                    ).let { uri -> Uri.parse(uri) }
                    // The local file path is exposed through a FileProvider with the authority
                    // "<packageName>.fileprovider". getUriForFile throws when no matching provider
                    // is configured, and the catch below reports that.
                    val uri = localUri?.path?.let {
                        val authority =
                            "${context.applicationContext.packageName}.fileprovider"
                        return@let FileProvider.getUriForFile(context, authority, File(it))
                    }
                    if (uri == null) {
                        Timber.w("Failed establishing download uri")
                        downloadResultHandler?.reportError("Failed establishing download uri")
                        return
                    }
                    downloadResultHandler?.reportSuccess(uri, mimeType)
                } catch (throwable: Throwable) {
                    Timber.w("Failed handling download $id $throwable")
                    downloadResultHandler?.reportError(throwable)
                }
            } else {
                // The id is no longer in DownloadManager's table, so the waiting call is ended
                // with an error.
                Timber.w("No download found in the queue")
                downloadResultHandler?.reportError("No download found in the queue")
            }
        } ?: run {
            // A null cursor from query is also reported as an error so that the suspended call
            // resumes.
            Timber.w("No download cursor available")
            downloadResultHandler?.reportError("Can't establish download file")
        }
    }

    /**
     * Handles events for the requested download [data] using given [handler] callbacks:
     *  1. Request necessary permissions using [DownloadHandler.onDownloadRequestPermissions].
     *  1.1. Bail if permission is not granted.
     *  1.2. Request necessary scope access using [DownloadHandler.onDownloadRequestScope].
     *  2. Once scope is given proceed with the actual download.
     *
     * Note: the download isn't finished by this function.
     * Before Android Q it's finished from receiving the [DownloadManager.ACTION_DOWNLOAD_COMPLETE] intent.
     */
    fun requestDownload(data: DownloadFileData, handler: DownloadHandler) {
        // Stored before the permission prompt so that fetchDownloadFileData can read it later; it
        // is cleared again if permission is denied.
        pendingDownloadData = data
        handler.onDownloadRequestPermissions { accepted ->
            if (!accepted) {
                pendingDownloadData = null
                return@onDownloadRequestPermissions
            }
            // The download runs inside whatever scope the handler provides, which sets its
            // lifetime and cancellation.
            handler.onDownloadRequestScope {
                fetchDownloadFileData(handler)
            }
        }
    }
}
