package solvevio.zuiyouwallpaper.common.device;

import android.content.Context;

import java.util.UUID;

public class DeviceIdHelper {

    /**
     * A new random id on each call; App keeps the first one.
     */
    public static String create(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
