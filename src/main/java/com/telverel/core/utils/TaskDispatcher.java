package com.telverel.core.utils;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import com.google.firebase.encoders.EncodingException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Shared callback whose behaviour is selected by {@code kind}.
 */
public final class TaskDispatcher
        implements ActivityResultCallback,
        t6.a_2.a_3,
        s6.p_2.a_2,
        s7.a_2,
        s7.c_2 {

    /**
     * kind selects the branch in apply and b. The same number means a different payload type in
     * each method, and a mismatched payload throws ClassCastException at the cast.
     */
    public final int kind;
    public final Object payload;

    public TaskDispatcher(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onActivityResult(Object argument) {
        // Ignores kind. The payload must be a PermissionRequester and the argument a Map.
        PermissionRequester.dispatchResults((PermissionRequester) payload, (Map) argument);
    }

    @Override
    public Object apply(Object input) {
        // Any throwable, checked ones included, leaves apply unchanged through sneakyThrow.
        try {
            switch (kind) {
                case 1: {
                    j6.b_2 backend = (j6.b_2) payload;
                    j6.b_2.a_2 request = (j6.b_2.a_2) input;
                    URL url = request.a;
                    String tag = p6.a_2.c("CctTransportBackend");
                    if (Log.isLoggable(tag, Log.INFO)) {
                        Log.i(tag, String.format("Making request to: %s", url));
                    }
                    HttpURLConnection connection = (HttpURLConnection) request.a.openConnection();
                    // The connect timeout is fixed at 30000 ms (30 s). The read timeout comes from
                    // the backend.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(backend.g);
                    connection.setDoOutput(true);
                    // Redirects are not followed here. A 301, 302 or 307 is returned to the caller
                    // with its Location below.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.8"));
                    // Matches the GZIPOutputStream that wraps the request body below.
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    String apiKey = request.c;
                    // The API key header is sent only when one is set.
                    if (apiKey != null) {
                        connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    // Resources close in reverse order, so the gzip stream writes its trailer and
                    // closes the connection's stream before the response is read.
                    try (OutputStream outputStream = connection.getOutputStream();
                         OutputStream stream = new GZIPOutputStream(outputStream)) {
                        c8.d encoder = backend.a;
                        k6.j_2 batch = request.b;
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
                        c8.e_2 config = encoder.a;
                        c8.f_2 jsonWriter = new c8.f_2(writer, config.a, config.b, config.c, config.d);
                        jsonWriter.f(batch);
                        jsonWriter.h();
                        // The writer is not a resource of this try. Its buffered data reaches the
                        // gzip stream only through this flush.
                        jsonWriter.b.flush();
                    } catch (ConnectException | UnknownHostException e) {
                        p6.a_2.b("CctTransportBackend", "Couldn't open connection, returning with 500", e);
                        return new j6.b_2.b_3(500, null, 0L);
                    } catch (EncodingException | IOException e) {
                        p6.a_2.b("CctTransportBackend", "Couldn't encode request, returning with 400", e);
                        return new j6.b_2.b_3(400, null, 0L);
                    }
                    // Runs outside the inner try. An IOException here goes to the outer catch and
                    // is rethrown, not mapped to a status.
                    int responseCode = connection.getResponseCode();
                    String statusTag = p6.a_2.c("CctTransportBackend");
                    if (Log.isLoggable(statusTag, Log.INFO)) {
                        Log.i(statusTag, String.format("Status Code: %d", responseCode));
                    }
                    p6.a_2.a("CctTransportBackend", "Content-Type: %s",
                            connection.getHeaderField("Content-Type"));
                    p6.a_2.a("CctTransportBackend", "Content-Encoding: %s",
                            connection.getHeaderField("Content-Encoding"));
                    // Returned with a 0 wait. A missing or malformed Location makes new URL throw,
                    // and that is rethrown.
                    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                        String location = connection.getHeaderField("Location");
                        return new j6.b_2.b_3(responseCode, new URL(location), 0L);
                    }
                    // Any other non-200 code returns with no URL and a 0 wait, and the body is not
                    // read.
                    if (responseCode != 200) {
                        return new j6.b_2.b_3(responseCode, null, 0L);
                    }
                    // The body is gunzipped only when the response declares gzip encoding.
                    try (InputStream inputStream = connection.getInputStream();
                         InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                                 ? new GZIPInputStream(inputStream)
                                 : inputStream) {
                        long nextRequestMillis = k6.n_2.a(new BufferedReader(new InputStreamReader(stream))).a;
                        return new j6.b_2.b_3(responseCode, null, nextRequestMillis);
                    }
                }
                // Deletes all dropped-event rows first, then stores the current value of
                // store.d.b() as the last metrics upload time.
                case 4: {
                    s6.p_2 store = (s6.p_2) payload;
                    SQLiteDatabase database = (SQLiteDatabase) input;
                    i6.b_2 ignored = s6.p_2.h;
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms="
                            + store.d.b()).execute();
                    return null;
                }
                default: {
                    // Groups rows by column 0 into sets of (column 1, column 2) pairs. logId is
                    // boxed to Long, so the map's keys must be Long for get to find them.
                    Map map = (Map) payload;
                    Cursor cursor = (Cursor) input;
                    i6.b_2 ignored = s6.p_2.h;
                    // The cursor is read to the end but not closed here.
                    while (cursor.moveToNext()) {
                        long logId = cursor.getLong(0);
                        Set set = (Set) map.get(logId);
                        if (set == null) {
                            set = new HashSet<>();
                            map.put(logId, set);
                        }
                        set.add(new s6.p_2.b_2(cursor.getString(1), cursor.getString(2)));
                    }
                    return null;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void b(s7.g_2 task) {
        // Case 0 passes the Intent on. Case 1 completes the wrapper with null. The default case
        // cancels the future without interrupting a running task.
        switch (kind) {
            case 0:
                n8.i0_2.b((Intent) payload);
                return;
            case 1: {
                n8.k0_2.a_2 wrapper = (n8.k0_2.a_2) payload;
                int ignored = n8.j0_2.c;
                wrapper.b.c(null);
                return;
            }
            default:
                ((ScheduledFuture) payload).cancel(false);
                return;
        }
    }

    /**
     * The payload must be an s6.s_2, whatever kind is.
     */
    public Object getWritableDatabase() {
        return ((s6.s_2) payload).getWritableDatabase();
    }

    @Override
    public Object execute() {
        // The payload must be an s6.c_2, whatever kind is.
        return ((s6.c_2) payload).m();
    }

    @Override
    public Object f(s7.g_2 task) throws IOException {
        // A null result means the service gave no response.
        Bundle bundle = (Bundle) task.i();
        if (bundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // "registration_id" wins. Otherwise a present "unregistered" value is returned as the id.
        // "RST" maps to INSTANCE_ID_RESET, and any other error text becomes the message.
        String registrationId = bundle.getString("registration_id");
        if (registrationId == null) {
            registrationId = bundle.getString("unregistered");
            if (registrationId == null) {
                String error = bundle.getString("error");
                if ("RST".equals(error)) {
                    throw new IOException("INSTANCE_ID_RESET");
                }
                if (error != null) {
                    throw new IOException(error);
                }
                // With neither id nor error, the whole bundle is logged with a stack trace before
                // failing.
                Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return registrationId;
    }

    // Rethrows a checked exception from a method that cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)", and the erased cast performs no runtime check.
        throw (T) thrown;
    }
}
