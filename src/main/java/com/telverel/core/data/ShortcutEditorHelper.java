/*
 * Static helpers: one disables the given shortcut ids through ShortcutManager with a fixed message
 * shown to the user; the other assigns the accepted content MIME types on an EditorInfo.
 */
package com.telverel.core.data;

import android.content.pm.ShortcutManager;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;

public final class ShortcutEditorHelper {
    public static void disableAppShortcuts(ShortcutManager manager, ArrayList appShortcuts) {
        manager.disableShortcuts(appShortcuts, "Disabled by Sampleapp. You can longpress and remove it, if you wish.");
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] types) {
        editorInfo.contentMimeTypes = types;
    }

}
