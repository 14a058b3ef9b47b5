/*
 * Wraps the resource entries of one module and answers lookups by resource name: the refresh
 * interval, the value with session placeholders filled in, and whether a session is needed. Each
 * lookup scans the list in order, and when nothing matches it yields the defaults 0, an empty
 * string and false.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.AppData;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class ResourcesList {
    @ElementList(entry = "resource", name = "resources")
    public List<resource> resources;

    ResourcesList(@ElementList(entry = "resource", name = "resources") List<resource> resources) {
        this.resources = resources;
    }

    public int getRefreshIntervalFor(String resourceName) {
        int interval = 0;
        for (int i = 0; i < resources.size(); ++i) {
            resource resource = this.resources.get(i);
            if (resourceName.equals(resource.resourceName)) {
                interval = resource.getRefreshInterval();
                break;
            }
        }
        return interval;
    }

    /**
     * Has no break, unlike the other lookups, so with duplicate names the last match wins.
     */
    public String getValueByName(String resourceName) {
        String value = "";
        for (int i = 0; i < resources.size(); ++i) {
            resource resource = this.resources.get(i);
            if (resourceName.equals(resource.resourceName)) {
                value = resource.resourceValue;
                // For session resources the placeholders are filled from AppData, e.g.
                // a/{session_id} with session id s1 becomes a/s1.
                if (resource.isSessionRequired()) {
                    value = value
                            .replace("{session_id}", AppData.sessionId)
                            .replace("{access_token}", AppData.accessToken);
                }
            }
        }
        return value;
    }

    public boolean isSessionRequiredFor(String resourceName) {
        boolean result = false;
        for (int i = 0; i < resources.size(); ++i) {
            resource resource = this.resources.get(i);
            if (resourceName.equals(resource.resourceName)) {
                result = resource.isSessionRequired();
                break;
            }
        }
        return result;
    }
}
