package com.tortetec.util;

import com.tortetec.NVTKitModel;
import com.tortetec.WifiCommand;

import java.util.HashMap;
import java.util.Map;

/** The camera's profile: its current settings, kept for the screens after the handshake. */
public class ProfileItem {

    /** Each setting's command with its current value. */
    public static Map<String, String> profile = new HashMap<>();

    public void get_pofile() throws Exception {
        String reply = NVTKitModel.customFunctionForCommand(NVTKitModel.URL_COMMAND + NVTKitModel.CMD_CURRENT_STATUS);
        profile = WifiCommand.parse(reply).getStatuses();
    }
}
