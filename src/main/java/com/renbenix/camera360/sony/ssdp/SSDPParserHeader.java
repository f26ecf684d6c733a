package com.renbenix.camera360.sony.ssdp;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;

/**
 * Reads the headers of an SSDP datagram (HTTP-like lines "NAME: value").
 */
public final class SSDPParserHeader {

    private SSDPParserHeader() {
    }

    /**
     * The value of the named header (case-insensitive), trimmed; null when the datagram has none.
     */
    public static String parseHeaderValue(DatagramPacket packet, String headerName) {
        String content;
        try {
            content = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return parseHeaderValue(content, headerName);
    }

    private static String parseHeaderValue(String content, String headerName) {
        String[] lines = content.split("\r?\n");
        // the first line is the status or request line
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            if (line.substring(0, colon).trim().equalsIgnoreCase(headerName)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
