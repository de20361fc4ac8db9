/*
 * Fixed table of Australian states and territories. Each constant holds a two-digit area-code
 * string, a centre point, and a rectangular viewport built from its southwest and northeast
 * corners, all as geocoder LatLng values parsed from decimal strings.
 */
package com.ralvanex.yam.model.location;

import com.google.code.geocoder.model.LatLng;
import com.google.code.geocoder.model.LatLngBounds;

public enum AustralianState {

    /**
     * Area codes repeat across constants: ACT and NSW both use 02, TAS and VIC use 03, and NT, SA
     * and WA use 08, so a code alone cannot identify one state.
     */
    ACT("02", new LatLng("-35.47346790", "149.01236790"), new LatLng("-35.92053070", "148.76409710"), new LatLng("-35.12451280", "149.39928480")),
    NSW("02", new LatLng("-31.25321830", "146.9210990"), new LatLng("-37.50503180", "140.99921230"), new LatLng("-28.1561920", "153.63867380")),
    NT("08", new LatLng("-19.49141080", "132.55096030"), new LatLng("-26.01686980", "129.00042440"), new LatLng("-10.965880", "137.99900920")),
    QLD("07", new LatLng("-20.91757380", "142.70279560"), new LatLng("-29.17858760", "137.99457480"), new LatLng("-9.929729999999999", "153.5517990")),
    SA("08", new LatLng("-30.00023150", "136.20915470"), new LatLng("-38.061210", "129.00051620"), new LatLng("-25.9963920", "141.00288040")),
    TAS("03", new LatLng("-41.36504190", "146.62849050"), new LatLng("-43.742980", "143.81834610"), new LatLng("-39.43732170", "148.49876010")),
    VIC("03", new LatLng("-37.47130770", "144.78515310"), new LatLng("-39.20151990", "140.96247730"), new LatLng("-33.98105070", "149.97546970")),
    WA("08", new LatLng("-27.67281680", "121.62830980"), new LatLng("-35.19010", "112.921510"), new LatLng("-13.68949010", "129.00259790"));

    /**
     * Argument order is centre, then southwest, then northeast. The last two go straight into
     * LatLngBounds, so their order decides which corner it treats as southwest. For ACT the box
     * spans latitudes -35.92 to -35.12 and longitudes 148.76 to 149.40.
     */
    AustralianState(String areaCode, LatLng geoCenter, LatLng sw, LatLng ne) {
        this.areaCode = areaCode;
        this.geoCenter = geoCenter;
        this.geoViewPort = new LatLngBounds(sw, ne);
    }

    public String getAreaCode() {
        return areaCode;
    }

    public LatLng getGeoCenter() {
        return geoCenter;
    }

    public LatLngBounds getGeoViewPort() {
        return geoViewPort;
    }

    private String areaCode;
    private LatLng geoCenter;
    private LatLngBounds geoViewPort;

}
