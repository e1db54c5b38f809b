/*
 * Parses one camera XML reply with a pull parser into three results: its first Status, its last
 * String text, and a map from each Cmd to the Status that follows it. parse walks the events once,
 * remembering the open element's name so each text is credited to Cmd, Status or String. Callers
 * such as NVTKitModel and ProfileItem read the results through the getters.
 */
package com.tortetec;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

/** A camera reply: {@code <Function><Cmd>N</Cmd><Status>S</Status><String>...</String></Function>}. */
public class WifiCommand {

    private String status;
    private String string;
    /**
     * Insertion-ordered, so statuses come out in reply order. A repeated Cmd overwrites its
     * earlier value but keeps its first position.
     */
    private final Map<String, String> statuses = new LinkedHashMap<>();

    public static WifiCommand parse(String reply) throws Exception {
        WifiCommand command = new WifiCommand();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(reply));
        // Cleared at every end tag, so whitespace between elements, such as after </Cmd>, is
        // ignored instead of being taken as the previous element's value.
        String tag = null;
        String cmd = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
            } else if (event == XmlPullParser.TEXT && tag != null) {
                String text = parser.getText();
                if ("Cmd".equals(tag)) {
                    cmd = text;
                } else if ("Status".equals(tag)) {
                    if (command.status == null) {
                        command.status = text;
                    }
                    // Pairs this Status with the latest Cmd text: for
                    // <Cmd>3001</Cmd><Status>1</Status> the map gets 3001 → 1. A Status that comes
                    // before any Cmd is stored under a null key.
                    command.statuses.put(cmd, text);
                } else if ("String".equals(tag)) {
                    // A later String element replaces an earlier one, so only the last is kept.
                    command.string = text;
                }
            }
        }
        return command;
    }

    /** The reply's first Status. */
    public String getStatus() {
        return status;
    }

    public String getString() {
        return string;
    }

    /** Each Cmd of the reply with the Status that follows it. */
    public Map<String, String> getStatuses() {
        return statuses;
    }
}
