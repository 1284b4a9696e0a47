/*
 * Loads a parking-space picture into an ImageView with Picasso, and the constructor called decides
 * the source: a static map of a street address geocoded on the device, a static map of given
 * coordinate strings, or the thumbnail of the first photo in a file list. All work happens inside
 * the constructor, so creating the object is the whole call. A failed image load shows the default
 * horizontal placeholder. Only a successful load attaches a click listener, which opens
 * PhotoViewFragmentActivity with the image source as an extra.
 */
package com.app.uparking.CustomUI;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.app.uparking.R;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class ParkingPicture {
    /**
     * The API key comes from the manifest meta-data entry com.google.android.geo.API_KEY. If the
     * package lookup throws NameNotFoundException, the exception is only printed and the view
     * keeps whatever it showed before.
     */
    public ParkingPicture(final Context context, final String strAddress, final ImageView view){
        if (context.getPackageManager() != null && context.getPackageName() != null) {
            try {
                String apiKey = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA).metaData
                        .getString("com.google.android.geo.API_KEY");
                List<Address> listAddress;
                Geocoder coder = new Geocoder(context);
                try {
                    // At most one match is requested, and only its coordinates are used. An
                    // IOException falls back to the placeholder image.
                    listAddress = coder.getFromLocationName(strAddress, 1);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    view.setImageResource(R.drawable.space4car_default_image_horizontal);
                    return;
                }
                // When the address has no match, the view is left untouched: no placeholder is set
                // and no listener is attached.
                if (!listAddress.isEmpty()) {
                    final double latitude = listAddress.get(0).getLatitude();
                    final double longitude = listAddress.get(0).getLongitude();
                    // The map is centred on the match at zoom 19 and 600x300 pixels, with a red
                    // marker labelled P. %7C is the URL-encoded "|" that separates marker fields,
                    // so latitude 25.03 and longitude 121.56 give center=25.03,121.56 and
                    // markers=color:red|label:P|25.03,121.56.
                    final String url = "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude
                            + "," + longitude + "&zoom=19&size=600x300&maptype=roadmap&markers=color:red%7Clabel:P%7C"
                            + latitude + "," + longitude + "&key=" + apiKey;
                    view.setTag(url);
                    Picasso.get()
                            .load(Uri.parse(url))
                            .into(view, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // The listener exists only after the bitmap arrives, so a
                                    // placeholder shown after an error opens nothing. The viewer
                                    // receives the map URL under "paths3".
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, PhotoViewFragmentActivity.class);
                                            intent.putExtra("paths3", url);
                                            context.startActivity(intent);
                                        }
                                    });
                                }

                                @Override
                                public void onError(Exception e) {
                                    view.setImageResource(R.drawable.space4car_default_image_horizontal);
                                }
                            });
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the same map URL as the address constructor. The coordinate strings go in exactly as
     * given, with no geocoding, and the progress bar is shown while the load runs.
     */
    public ParkingPicture(final Context context, final String latitude, final String longitude, final ImageView view, final ProgressBar bar){
        bar.setVisibility(View.VISIBLE);
        if (context.getPackageManager() != null && context.getPackageName() != null) {
            try {
                String apiKey = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA).metaData
                        .getString("com.google.android.geo.API_KEY");
                final String url = "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude
                        + "," + longitude + "&zoom=19&size=600x300&maptype=roadmap&markers=color:red%7Clabel:P%7C"
                        + latitude + "," + longitude + "&key=" + apiKey;
                view.setTag(url);
                Picasso.get()
                        .load(Uri.parse(url))
                        .into(view, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Both callbacks hide the bar, so it stays visible only while
                                // Picasso is still loading.
                                bar.setVisibility(View.GONE);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, PhotoViewFragmentActivity.class);
                                        intent.putExtra("paths3", url);
                                        context.startActivity(intent);
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                bar.setVisibility(View.GONE);
                                view.setImageResource(R.drawable.space4car_default_image_horizontal);
                            }
                        });
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public ParkingPicture(final Context context, final List<File_Log_array> fl, final ImageView view, final ProgressBar bar){
        // A null or empty list goes to the else branch, which hides the bar and shows the
        // placeholder at once without any request.
        if(fl!=null && fl.size() > 0) {
            // The whole list is stored as the tag because the click handler later reads it back
            // from the view. The viewer therefore gets every photo, not just the first one shown
            // here.
            view.setTag(fl);
            bar.setVisibility(View.VISIBLE);
            // Only the first entry is displayed. Its URI is the thumbnail file name appended
            // directly to its full path with no separator, so the path must already end where the
            // name begins.
            Picasso.get()
                    .load(Uri.parse(fl.get(0).getFl_full_path() + fl.get(0).getFl_system_file_name_thumb()))
                    .into(view, new Callback() {
                        @Override
                        public void onSuccess() {
                            bar.setVisibility(View.GONE);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, PhotoViewFragmentActivity.class);
                                    // The tag is turned into JSON with Gson at click time and
                                    // passed under "paths". The map constructors instead pass a
                                    // single URL under "paths3".
                                    intent.putExtra("paths", new Gson().toJson(view.getTag()));
                                    context.startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            bar.setVisibility(View.GONE);
                            view.setImageResource(R.drawable.space4car_default_image_horizontal);
                        }
                    });
        }else{
            bar.setVisibility(View.GONE);
            view.setImageResource(R.drawable.space4car_default_image_horizontal);
        }
    }

}
