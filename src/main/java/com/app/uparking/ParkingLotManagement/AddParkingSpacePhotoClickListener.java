/*
 * Handles a tap on a photo in the parking-space form's image slider, following the parking-lot
 * listener's pattern but storing the chosen photo in the fragment's imageItem field. A three-way
 * dialog then takes one of three paths. Delete removes the server log through delPhotoFileLog when
 * photoPojo lists a match, then the mUrl entry, and initPhotos redraws. Describe hands file, item
 * and slide index to GetDescriptionPicture. View opens PhotoViewFragmentActivity with all of mUrl
 * as JSON. The callbacks read fragment.imageItem when a button is pressed, so they act on whatever
 * that field holds then.
 */
package com.app.uparking.ParkingLotManagement;

import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.MainActivity;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.google.gson.Gson;
import com.pizidea.imagepicker.bean.ImageItem;

import android.content.Intent;

import java.io.File;

        class AddParkingSpacePhotoClickListener implements BaseSliderView.OnSliderClickListener
        {

            /**
             * Only forwarded to GetDescriptionPicture.
             */
            final File file;
            final AddParkingSpaceFragmentV2 fragment;

            AddParkingSpacePhotoClickListener(AddParkingSpaceFragmentV2 fragment, File file)
            {
                this.fragment = fragment;
                this.file = file;
            }

            public void onSliderClick(BaseSliderView baseSliderView)
            {
                // A bundle without an index falls back to 0. The pick goes into the shared field,
                // so fragment code reading imageItem later sees this photo.
                fragment.imageItem = fragment.mUrl.get(baseSliderView.getBundle().getInt("index", 0));
                DialogMessage dialogMessage = new DialogMessage((MainActivity) fragment.getActivity(), "\u522a\u9664\u6216\u6aa2\u8996", "\u60a8\u8981\u522a\u9664\u6216\u6aa2\u8996\u539f\u5148\u7167\u7247? \u8acb\u6ce8\u610f\u7167\u7247\u522a\u9664\u5f8c\u5c07\u7121\u6cd5\u9084\u539f\u3002", "\u6aa2\u8996\u7167\u7247", "\u52a0\u8a3b\u8aaa\u660e", "\u522a\u9664", null, null);
                dialogMessage.setDialogListener(new DialogListener() {

                    public void onNegativeClick()
                    {
                        // Delete the log of an already uploaded photo, then drop the photo from the local list
                        if(fragment.photoPojo != null && fragment.photoPojo.getData() != null)
                        {
                            int j = 0;
                            do
                            {
                                // Ends the search after the last server record; with no match no
                                // log is deleted, but the local entry is still removed below.
                                if(j >= fragment.photoPojo.getData().size())
                                    break;
                                // A photo counts as uploaded when its path contains the stored
                                // file name or thumbnail name; the first match is deleted and the
                                // search stops.
                                if(fragment.imageItem.path.contains(fragment.photoPojo.getData().get(j).getFl_system_file_name()) || fragment.imageItem.path.contains(fragment.photoPojo.getData().get(j).getFl_system_file_name_thumb()))
                                {
                                    fragment.delPhotoFileLog(fragment.token, fragment.photoPojo.getData().get(j).getFl_id());
                                    break;
                                }
                                j++;
                            } while(true);
                        }
                        int i = 0;
                        do
                        {
                            // Reaching the end without a match leaves mUrl and the slider
                            // unchanged.
                            if(i >= fragment.mUrl.size())
                                break;
                            // Removes only the first entry whose path occurs within the chosen
                            // path. Returning right after the removal and initPhotos keeps the
                            // loop off the shortened list.
                            if(fragment.imageItem.path.contains(fragment.mUrl.get(i).path))
                            {
                                fragment.mUrl.remove(i);
                                fragment.initPhotos();
                                return;
                            }
                            i++;
                        } while(true);
                    }

                    public void onNeutralButton()
                    {
                        // The index comes from the slide's bundle again, not from the stored item,
                        // with the same 0 default.
                        int i = baseSliderView.getBundle().getInt("index", 0);
                        fragment.GetDescriptionPicture(file, fragment.imageItem, i);
                    }

                    public void onPositiveClick()
                    {
                        Intent intent = new Intent(fragment.getActivity(), PhotoViewFragmentActivity.class);
                        // Serialises every photo in mUrl, not just the tapped one, under the key
                        // paths2 for the viewer.
                        intent.putExtra("paths2", (new Gson()).toJson(fragment.mUrl));
                        fragment.getActivity().startActivity(intent);
                    }
                });
            }
}
