package com.renbenix.camera360.sony.model;

import com.renbenix.camera360.sony.utils.SimpleHttpClient;
import com.renbenix.Camera360Lib.log.GLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A camera found by SSDP: what its UPnP device description (at the LOCATION of the search answer)
 * says. The camera's Web API services are listed there, each with the base URL of its actions;
 * a service's JSON-RPC endpoint is that base URL followed by "/" and the service type.
 */
public class ServerDevice {
    private static final String TAG = ServerDevice.class.getSimpleName();

    private String mDDUrl;
    private String mFriendlyName;
    private String mModelName;
    private final Map<String, String> mActionListUrls = new HashMap<String, String>();

    private ServerDevice() {
    }

    /**
     * Fetches and parses the device description at locationUrl. Null when it can't be fetched or
     * parsed, or when it lists no Web API service.
     */
    public static ServerDevice fetch(String locationUrl) {
        if (locationUrl == null) {
            return null;
        }
        try {
            String xml = SimpleHttpClient.httpGet(locationUrl);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

            ServerDevice device = new ServerDevice();
            device.mDDUrl = locationUrl;
            Element root = doc.getDocumentElement();
            Element deviceElement = firstChild(root, "device");
            if (deviceElement == null) {
                return null;
            }
            device.mFriendlyName = text(firstChild(deviceElement, "friendlyName"));
            device.mModelName = text(firstChild(deviceElement, "modelName"));
            NodeList services = deviceElement.getElementsByTagName("*");
            for (int i = 0; i < services.getLength(); i++) {
                Element service = (Element) services.item(i);
                if (!"X_ScalarWebAPI_Service".equals(localName(service))) {
                    continue;
                }
                String type = text(firstChild(service, "X_ScalarWebAPI_ServiceType"));
                String url = text(firstChild(service, "X_ScalarWebAPI_ActionList_URL"));
                if (type != null && url != null) {
                    device.mActionListUrls.put(type, url);
                }
            }
            if (device.mActionListUrls.isEmpty()) {
                GLogger.w(TAG, "fetch: no Web API service in " + locationUrl);
                return null;
            }
            return device;
        } catch (Exception e) {
            GLogger.w(TAG, "fetch: " + locationUrl + ": " + e);
            return null;
        }
    }

    public String getDDUrl() {
        return mDDUrl;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getModelName() {
        return mModelName;
    }

    /** The JSON-RPC endpoint of the service type ("camera", ...); null when the camera has none. */
    public String getApiServiceUrl(String serviceType) {
        String base = mActionListUrls.get(serviceType);
        if (base == null) {
            return null;
        }
        return base.endsWith("/") ? base + serviceType : base + "/" + serviceType;
    }

    private static String localName(Node node) {
        String name = node.getNodeName();
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    private static Element firstChild(Element parent, String localName) {
        NodeList all = parent.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (localName.equals(localName(all.item(i)))) {
                return (Element) all.item(i);
            }
        }
        return null;
    }

    private static String text(Element element) {
        if (element == null) {
            return null;
        }
        String value = element.getTextContent();
        return value == null ? null : value.trim();
    }
}
