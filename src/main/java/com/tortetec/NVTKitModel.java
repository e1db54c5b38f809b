package com.tortetec;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The link to the camera: its commands are HTTP GETs answered with XML. */
public class NVTKitModel {

    public static final String URL_COMMAND = "http://192.168.1.254/?custom=1&cmd=";
    /** Heart beat, the camera's current settings, and the setting that holds its mode. */
    public static final String CMD_HEARTBEAT = "3016", CMD_CURRENT_STATUS = "3014", CMD_MODE = "3001";

    /**
     * Asks the camera once and posts the result to the handler: obj "NVTKIT_INIT_OK" or
     * "NVTKIT_INIT_INVALID", what the camera's status (-1 when it did not answer).
     */
    public NVTKitModel(Context context, Handler handler) {
        int status = -1;
        try {
            status = Integer.parseInt(WifiCommand.parse(customFunctionForCommand(URL_COMMAND + CMD_HEARTBEAT)).getStatus());
        } catch (Exception e) {
            Log.e("NVTKitModel", "init: " + e);
        }
        handler.obtainMessage(status, status == 0 ? "NVTKIT_INIT_OK" : "NVTKIT_INIT_INVALID").sendToTarget();
    }

    /** Sends the command URL to the camera and returns the reply's body. */
    public static String customFunctionForCommand(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }

    /** The camera's current mode, or null when it cannot be had. */
    public static String qryMode() {
        try {
            return WifiCommand.parse(customFunctionForCommand(URL_COMMAND + CMD_CURRENT_STATUS)).getStatuses().get(CMD_MODE);
        } catch (Exception e) {
            Log.e("NVTKitModel", "qryMode: " + e);
            return null;
        }
    }
}
