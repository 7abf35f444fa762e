/*
 * Turns a GetGymInfoResult element into a GymInfo of contact, settings and schedule tabs, and
 * stores it on the response. Each tab's program IDs come from its ProgramIDs list and its type
 * from the Type text.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GetGymInfoResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class GetGymInfoResponseParser extends BaseMindBodyResponseParser<GetGymInfoResponse> {

    @Override
    public String getBaseTag() {
        return "GetGymInfoResult";
    }

    @Override
    protected GetGymInfoResponse createResponse() {
        return new GetGymInfoResponse();
    }

    @Override
    protected void parseResult(Element result, GetGymInfoResponse response) {
        Element contact = child(result, "Contact");
        Element settings = child(result, "Settings");
        // Without both Contact and Settings no GymInfo is set, and the response keeps only its
        // status.
        if (contact == null || settings == null) {
            return;
        }
        List<MBOTab> tabs = new ArrayList<>();
        for (Element tab : items(result, "Tabs")) {
            List<Element> ids = items(tab, "ProgramIDs");
            int[] programIDs = new int[ids.size()];
            for (int i = 0; i < programIDs.length; i++) {
                // Unlike intValue, this trims and parses directly, so an empty or non-numeric ID
                // throws NumberFormatException.
                programIDs[i] = Integer.parseInt(ids.get(i).getTextContent().trim());
            }
            // The Type text must match an MBOTab.Type constant exactly, e.g. CLASSES; any other
            // text, or none, throws.
            tabs.add(new MBOTab(text(tab, "Name"), MBOTab.Type.valueOf(text(tab, "Type")), programIDs));
        }
        response.setGymInfo(new GymInfo(
                new Contact(text(contact, "Title"), text(contact, "Website"), intValue(contact, "SiteID")),
                new GymSettings(text(settings, "FeedbackEmail"), booleanValue(settings, "HideScheduleFilter"), booleanValue(settings, "GeofenceEnabled")),
                tabs));
    }
}
