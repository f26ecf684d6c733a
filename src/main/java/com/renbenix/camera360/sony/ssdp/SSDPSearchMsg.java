package com.renbenix.camera360.sony.ssdp;

/**
 * An SSDP M-SEARCH request (UPnP discovery) for one search target, given as its whole header line,
 * e.g. "ST: urn:schemas-sony-com:service:ScalarWebAPI:1". toString() is the datagram's text.
 */
public class SSDPSearchMsg {
    private static final String NEWLINE = "\r\n";
    private static final String HOST = "HOST: 239.255.255.250:1900";
    private static final String MAN = "MAN: \"ssdp:discover\"";
    /** Seconds a device may wait before it answers. */
    private static final int MX = 1;

    private final String mSearchTarget;

    public SSDPSearchMsg(String searchTarget) {
        mSearchTarget = searchTarget;
    }

    @Override
    public String toString() {
        StringBuilder content = new StringBuilder();
        content.append("M-SEARCH * HTTP/1.1").append(NEWLINE);
        content.append(HOST).append(NEWLINE);
        content.append(MAN).append(NEWLINE);
        content.append("MX: ").append(MX).append(NEWLINE);
        content.append(mSearchTarget).append(NEWLINE);
        content.append(NEWLINE);
        return content.toString();
    }
}
