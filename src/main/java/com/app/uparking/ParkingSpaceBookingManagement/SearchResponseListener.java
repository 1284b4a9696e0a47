/*
 * Handles the JSON reply to one parking-space search request for a BookingMapFragment and does all
 * of its work on the UI thread, but only while the fragment is attached. On result "1" the reply
 * is parsed with Gson into the fragment's bookingResponse. Each plot inside the visible map region
 * is then stored in plots_data and drawn as a marker chosen by book_type and plot type, and any
 * pending targetPkId is resolved to a booking action. The listener then reads and writes the
 * fragment's shared searchStep: below 10 it advances the step and calls findAllPkSpace for the
 * next distance band, and at 10 it finishes the search by resetting the buttons, animator and
 * circle. Result "0" and JSON errors end the search at once, while result "2" ends it only in some
 * cases.
 */
package com.app.uparking.ParkingSpaceBookingManagement;

import android.widget.Toast;

import com.android.volley.Response;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.BookingResponse;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the fragment and the search center, so each reply can reach the fragment's map state and
 * issue the next request from the same point.
 */
class SearchResponseListener implements Response.Listener<JSONObject> {
    /**
     * Kept as strings: passed unchanged to findAllPkSpace, and parsed to double only for
     * findAllGovPlots.
     */
    final String longitude;
    final String latitude;

    @Override
    public void onResponse(final JSONObject response) {
        // A detached fragment has no activity to post to, so the whole reply is dropped.
        // searchStep is then not advanced, and no further band is requested from here.
        if(mapFragment.isAdded()) {
            // Posted to the UI thread because the work below adds map markers, fragments,
            // snackbars and toasts.
            mapFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getString throws JSONException when "result" is missing, so that case
                        // lands in the catch block and is treated as a failed search.
                        if (response.getString("result").equals("1")) {

                            mapFragment.dataLoaded = true;

                            Gson gson = new Gson();
                            // Replaces the fragment's previous bookingResponse. plots_data,
                            // pkspaces and plotMarkers are only appended to here, never cleared,
                            // so entries from successive bands pile up.
                            mapFragment.bookingResponse = gson.fromJson(response.toString(), BookingResponse.class);
                            for (int i = 0; i < mapFragment.bookingResponse.getData().size(); i++) {
                                String lat = mapFragment.bookingResponse.getData().get(i).getPlots_data().getM_plots_lat();
                                String lng = mapFragment.bookingResponse.getData().get(i).getPlots_data().getM_plots_lng();
                                // The visible region is read again for each plot. Only plots whose
                                // coordinates fall inside it get markers, while the target lookup
                                // below ignores the bounds.
                                VisibleRegion vRegion = mapFragment.mMap.getProjection().getVisibleRegion();
                                //顯示區域
                                LatLngBounds bounds = null;
                                bounds = vRegion.latLngBounds;
                                // Plot coordinates arrive as strings; a non-numeric value throws
                                // NumberFormatException, which the JSONException handler does not
                                // catch.
                                LatLng park_location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                                // Searches this plot's spaces for the id in targetPkId. After a
                                // match targetPkId is cleared, so later plots skip this search and
                                // the target is acted on at most once per reply.
                                if(mapFragment.targetPkId != null && !mapFragment.targetPkId.equals("")){
                                    for(int j = 0; j < mapFragment.bookingResponse.getData().get(i).getPlots_data().getPkspaces().size();j++){
                                        String pkspace_id = mapFragment.bookingResponse.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getM_pk_id();
                                        if(mapFragment.targetPkId != null && !mapFragment.targetPkId.equals("") && pkspace_id.equals(mapFragment.targetPkId)){
                                            // In realtime mode the matched space goes straight to
                                            // bookingGovRange without a schedule check. Otherwise
                                            // an empty schedule list shows a snackbar, and a
                                            // non-empty one opens BookingDetailsFragment with the
                                            // plot, the space and the fragment's vehicle data.
                                            if(mapFragment.realtimeMode){
                                                mapFragment.bookingGovRange(mapFragment.bookingResponse.getData().get(i).getPlots_data(),mapFragment.bookingResponse.getData().get(i).getPlots_data().getPkspaces().get(j));
                                            }else{
                                                if(pkspace_id.equals(mapFragment.targetPkId) && mapFragment.bookingResponse.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getSchedules().size() == 0){
                                                    if(((MainActivity)mapFragment.getActivity())!=null && !((MainActivity)mapFragment.getActivity()).isFinishing() && mapFragment.isVisible()) {
                                                        ((MainActivity) mapFragment.getActivity()).mSnackbarMessage("該車位無開放空位時段。");
                                                    }
                                                }else{
                                                    ((MainActivity) mapFragment.getActivity()).addFragment(BookingDetailsFragment.newInstance(
                                                            mapFragment.bookingResponse.getData().get(i).getPlots_data(),
                                                            mapFragment.bookingResponse.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data(),
                                                            mapFragment.ve_data.getM_ve_id(),
                                                            mapFragment.ve_data, mapFragment.realtimeMode));
                                                }
                                            }
                                            mapFragment.targetPkId = "";
                                            break;
                                        }
                                    }
                                }
                                // Everything below stores or draws, so plots outside the current
                                // visible region are parsed but neither kept in plots_data nor
                                // drawn.
                                if (bounds != null && bounds.contains(park_location)) {
                                    Marker marker;
                                    // Sums schedules over all spaces of the plot. For example,
                                    // spaces with 0, 2 and 1 schedules give 3 and a blue icon;
                                    // gray is used only when every space has none.
                                    int totalSchedulesCount = 0;
                                    for(int j = 0; j < mapFragment.bookingResponse.getData().get(i).getPlots_data().getPkspaces().size();j++){
                                        totalSchedulesCount += mapFragment.bookingResponse.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getSchedules().size();
                                    }
                                    // book_type "1" shows every visible plot, gray or blue by
                                    // availability, while "1002" leaves out ordinary plots with no
                                    // schedules; any other book_type draws nothing for the plot.
                                    if (mapFragment.book_type.equals("1")) {
                                        // Type 200 plots get one marker per space that lies inside
                                        // the bounds, drawn by DrawGovPksMarker, and each such
                                        // space is also appended to pkspaces; spaces outside the
                                        // view are skipped.
                                        if (mapFragment.bookingResponse.getData().get(i).getPlots_data().getM_plots_type().equals("200")) { // 公有路邊
                                            for(int j = 0; j < mapFragment.bookingResponse.getData().get(i).getPlots_data().getPkspaces().size();j++){
                                                LatLng pk_location = new LatLng(mapFragment.bookingResponse.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getM_pk_lat(), mapFragment.bookingResponse.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data().getM_pk_lng());
                                                if (bounds != null && bounds.contains(pk_location)) {
                                                    mapFragment.pkspaces.add(mapFragment.bookingResponse.getData().get(i).getPlots_data().getPkspaces().get(j));
                                                    mapFragment.DrawGovPksMarker(mapFragment.bookingResponse.getData().get(i).getPlots_data(),mapFragment.bookingResponse.getData().get(i).getPlots_data().getPkspaces().get(j));
                                                }
                                            }
                                            mapFragment.plots_data.add(mapFragment.bookingResponse.getData().get(i).getPlots_data());
                                            marker = mapFragment.mMap.addMarker(new MarkerOptions().position(park_location).zIndex(1000));
                                            if(totalSchedulesCount == 0){ // 無資源
                                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(mapFragment.smallMarkerIconGray));
                                            }else if(totalSchedulesCount>0){ //有資源
                                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(mapFragment.smallMarkerIconbBlue));
                                            }
                                            // MarkerTag is an inner class of BookingMapFragment,
                                            // so it must be created through the fragment instance;
                                            // the tag attaches the plot data to the marker.
                                            BookingMapFragment.MarkerTag markerTag = mapFragment.new MarkerTag();
                                            markerTag.plotsData = mapFragment.bookingResponse.getData().get(i).getPlots_data();
                                            marker.setTag(markerTag);
                                            mapFragment.plotMarkers.add(marker);
                                            // Hidden right away: for this plot type the per-space
                                            // markers drawn above are what the map shows, while
                                            // this plot marker only sits in plotMarkers with its
                                            // tag.
                                            marker.setVisible(false);
                                        } else if (mapFragment.bookingResponse.getData().get(i).getPlots_data().getM_plots_type().equals("300") ||
                                                mapFragment.bookingResponse.getData().get(i).getPlots_data().getM_plots_type().equals("301") ||
                                                mapFragment.bookingResponse.getData().get(i).getPlots_data().getM_plots_type().equals("302")) {
                                            mapFragment.plots_data.add(mapFragment.bookingResponse.getData().get(i).getPlots_data());
                                            // When the reply holds a single plot, its id is also
                                            // stored in s4c_id; the marker is drawn by
                                            // DrawPlotAppointedParkingMarker either way.
                                            if(mapFragment.bookingResponse.getData().size() == 1){
                                                mapFragment.s4c_id = mapFragment.bookingResponse.getData().get(i).getPlots_data().getM_plots_id();
                                                mapFragment.DrawPlotAppointedParkingMarker(mapFragment.bookingResponse.getData().get(i).getPlots_data());
                                            }else{
                                                mapFragment.DrawPlotAppointedParkingMarker(mapFragment.bookingResponse.getData().get(i).getPlots_data());
                                            }
                                        }else {
                                            mapFragment.plots_data.add(mapFragment.bookingResponse.getData().get(i).getPlots_data());
                                            // Other plot types get a visible plot marker at zIndex
                                            // 1000, gray when totalSchedulesCount is 0 and blue
                                            // when it is positive.
                                            marker = mapFragment.mMap.addMarker(new MarkerOptions().position(park_location).zIndex(1000));
                                            if(totalSchedulesCount == 0){ // 無資源
                                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(mapFragment.smallMarkerIconGray));
                                            }else if(totalSchedulesCount>0){ //有資源
                                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(mapFragment.smallMarkerIconbBlue));
                                            }
                                            BookingMapFragment.MarkerTag markerTag = mapFragment.new MarkerTag();
                                            markerTag.plotsData = mapFragment.bookingResponse.getData().get(i).getPlots_data();
                                            marker.setTag(markerTag);
                                            mapFragment.plotMarkers.add(marker);
                                        }
                                    }else if(mapFragment.book_type.equals("1002")){

                                        // Types 300, 301 and 302 are handled the same way under
                                        // both book types, whatever their schedule count.
                                        if (mapFragment.bookingResponse.getData().get(i).getPlots_data().getM_plots_type().equals("300") ||
                                                mapFragment.bookingResponse.getData().get(i).getPlots_data().getM_plots_type().equals("301") ||
                                                mapFragment.bookingResponse.getData().get(i).getPlots_data().getM_plots_type().equals("302")) {
                                            mapFragment.plots_data.add(mapFragment.bookingResponse.getData().get(i).getPlots_data());
                                            if(mapFragment.bookingResponse.getData().size() == 1){
                                                mapFragment.s4c_id = mapFragment.bookingResponse.getData().get(i).getPlots_data().getM_plots_id();
                                                mapFragment.DrawPlotAppointedParkingMarker(mapFragment.bookingResponse.getData().get(i).getPlots_data());
                                            }else{
                                                mapFragment.DrawPlotAppointedParkingMarker(mapFragment.bookingResponse.getData().get(i).getPlots_data());
                                            }
                                        }else{
                                            // continue skips only this plot, before it reaches
                                            // plots_data, so plots without schedules do not count
                                            // toward the empty-area check further down.
                                            if(totalSchedulesCount <= 0){ // 無資源
                                                continue;
                                            }else if(totalSchedulesCount>0){ //有資源
                                                mapFragment.plots_data.add(mapFragment.bookingResponse.getData().get(i).getPlots_data());
                                                marker = mapFragment.mMap.addMarker(new MarkerOptions().position(park_location).zIndex(1000));
                                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(mapFragment.smallMarkerIconbBlue));
                                                BookingMapFragment.MarkerTag markerTag = mapFragment.new MarkerTag();
                                                markerTag.plotsData = mapFragment.bookingResponse.getData().get(i).getPlots_data();
                                                marker.setTag(markerTag);
                                                mapFragment.plotMarkers.add(marker);
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs once, after every plot in this reply has been processed.
                            mapFragment.updatePklView();
                        }else if (response.getString("result").equals("2")) { //查詢成功但無資料
                            // Result "2" means the query succeeded with no data. If realtime mode
                            // is off, book_type is 1 or 1002 and the targetPkId check passes, a
                            // toast reports no open slots and searchStep is forced to 10, so no
                            // wider band is requested. Otherwise searchStep is left alone and
                            // widening continues.
                            if(!mapFragment.realtimeMode && (mapFragment.book_type.equals("1") || mapFragment.book_type.equals("1002")) && mapFragment.targetPkId != ""){
                                if(((MainActivity)mapFragment.getActivity())!=null && !((MainActivity)mapFragment.getActivity()).isFinishing() && mapFragment.isVisible()) {
                                    Toast.makeText(mapFragment.fragmentActivity, "該車位無開放空位時段。", Toast.LENGTH_SHORT).show();
                                }
                                mapFragment.searchStep = 10;
                            }
                            // Cleared in every result-2 case, so a stale target cannot trigger on
                            // a later reply.
                            mapFragment.targetPkId = "";
                        } else if (response.getString("result").equals("0")) {
                            // Result "0" shows the reply's title and description joined into one
                            // snackbar message and ends the search by setting searchStep to 10.
                            if (((MainActivity) mapFragment.getActivity()) != null && !((MainActivity) mapFragment.getActivity()).isFinishing() && mapFragment.isVisible()) {
                                ((MainActivity) mapFragment.getActivity()).mSnackbarMessage(response.getString("title") + response.getString("description"));
                            }
                            mapFragment.searchStep = 10;
                        } else if (response.getString("systemCode") != null) {
                            // Any other result falls through to systemCode; if that key is
                            // missing, getString throws and the catch block handles it.
                            if (response.getString("systemCode").equals("SCID0000000009") && mapFragment.isVisible()) {
                                ((MainActivity) mapFragment.getActivity()).errorHandler("SCID0000000009");
                                // Returning here skips the searchStep handling below, so neither
                                // the finishing steps nor a next-band request run for this reply.
                                return;
                            }
                        }
                    // searchStep is shared with the fragment: 10 means the search is over and
                    // lower values mean more bands remain. A value above 10 matches neither
                    // branch.
                    if(mapFragment.searchStep == 10) {
                        if (mapFragment.btn_markerStatus.isChecked()) {
                            // With the marker-status toggle on, a follow-up findAllGovPlots call
                            // is made around the same center. Latitude comes before longitude
                            // here, the reverse of findAllPkSpace.
                            mapFragment.findAllGovPlots(mapFragment.token, 0, 500, Double.valueOf(latitude), Double.valueOf(longitude), "250");
                        }
                        // The marker-status button is re-enabled only when a running animator is
                        // ended here.
                        if (mapFragment.searchAnimator != null && mapFragment.searchAnimator.isRunning()) {
                            mapFragment.searchAnimator.end();
                            mapFragment.searchAnimator = null;
                            mapFragment.btn_markerStatus.setEnabled(true);
                        }
                        if (mapFragment.circle != null) {
                            mapFragment.circle.remove();
                        }
                        // plots_data covers the whole search, not just this reply, so the
                        // nothing-nearby toast appears only when no band kept a plot, the
                        // targetPkId check passes and realtime mode is off.
                        if(mapFragment.targetPkId == "" && mapFragment.plots_data.size() == 0 && !mapFragment.realtimeMode && (MainActivity)mapFragment.getActivity()!=null && !((MainActivity) mapFragment.getActivity()).isFinishing() && mapFragment.isVisible()) {
                            Toast.makeText(mapFragment.fragmentActivity, "附近沒有適合的車位，請您先移動地圖重新搜尋", Toast.LENGTH_SHORT).show();
                        }
                        // The button label depends on realtimeMode and matches the label the catch
                        // block restores.
                        mapFragment.btn_Search_Area.setEnabled(true);
                        if(mapFragment.realtimeMode) {
                            mapFragment.btn_Search_Area.setText("更新即時狀態");
                        }else{
                            mapFragment.btn_Search_Area.setText("重新搜尋這個區域");
                        }
                    } else if(mapFragment.searchStep < 10){
                        // Search the next ring, widening the distance by a tenth each step
                        int listenerStep = mapFragment.searchStep;
                        // The increment must come before the call so that both distances use the
                        // new step.
                        mapFragment.searchStep++;
                        // For example, with searchDistance 1000 and searchStep 3, the step becomes
                        // 4 and the call gets 300 and 400, the band just beyond the previous one.
                        mapFragment.findAllPkSpace(longitude, latitude, Math.round(mapFragment.searchDistance * (mapFragment.searchStep - 1) / 10), Math.round(mapFragment.searchDistance * (mapFragment.searchStep) / 10));
                    }
                    } catch (JSONException e) {
                        // A JSON error stops the search at once without touching searchStep: both
                        // buttons are re-enabled, the animator and circle are cleared and a
                        // failure toast is shown.
                        mapFragment.btn_Search_Area.setEnabled(true);
                        mapFragment.btn_markerStatus.setEnabled(true);
                        if(mapFragment.realtimeMode) {
                            mapFragment.btn_Search_Area.setText("更新即時狀態");
                        }else{
                            mapFragment.btn_Search_Area.setText("重新搜尋這個區域");
                        }
                        if (mapFragment.searchAnimator != null && mapFragment.searchAnimator.isRunning()) {
                            mapFragment.searchAnimator.end();
                            mapFragment.searchAnimator = null;
                        }
                        if (mapFragment.circle != null) {
                            mapFragment.circle.remove();
                        }
                        if((MainActivity)mapFragment.getActivity()!=null && !((MainActivity) mapFragment.getActivity()).isFinishing() && mapFragment.isVisible()) {
                            Toast.makeText(mapFragment.fragmentActivity, "搜尋失敗，請重新搜尋這個區域", Toast.LENGTH_SHORT).show();
                        }
                        if(e.getMessage() != null)
                            e.getMessage();
                    }
                }
            });
        }
    }
    /**
     * The argument order is latitude then longitude, unlike findAllPkSpace, which takes longitude
     * first.
     */
    SearchResponseListener(BookingMapFragment mf, String lat, String lng){
        mapFragment = mf;
        latitude = lat;
        longitude = lng;
    }
    /**
     * Every UI and data change in onResponse goes through this fragment reference; apart from the
     * two coordinates, the listener holds no state of its own.
     */
    final BookingMapFragment mapFragment;
}
