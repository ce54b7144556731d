/*
 * Static setters that each write one field: colorMode on a Configuration, and outConfig or
 * inPreferredColorSpace on BitmapFactory.Options.
 */
package com.telverel.core.data;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public final class ConfigCompatHelper {
    public static void setColorMode(Configuration configuration, int mode) {
        configuration.colorMode = mode;
    }

    public static void clearOutConfig(BitmapFactory.Options factory) {
        factory.outConfig = null;
    }

    public static void setInPreferredColorSpace(BitmapFactory.Options factory, ColorSpace colorSpace) {
        factory.inPreferredColorSpace = colorSpace;
    }
}
