/*
 * Handles a tap on a photo in the parking-lot form's image slider by opening a three-way dialog
 * over the fragment's photo list mUrl. The slide's bundle index picks the ImageItem. The delete
 * callback removes any matching server log through delPhotoFileLog, then the local entry, and
 * initPhotos redraws. The neutral callback hands the file, item and index to
 * GetDescriptionPicture, and the positive callback passes the whole list as JSON to
 * PhotoViewFragmentActivity. All state lives on the AddParkingLotFragmentV2 instance, which this
 * class reads and changes directly.
 */
package com.app.uparking.ParkingLotManagement;

import android.content.Intent;

import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.MainActivity;
import com.app.uparking.Photos.PhotoViewFragmentActivity;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.google.gson.Gson;
import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;

        class AddParkingLotPhotoClickListener implements BaseSliderView.OnSliderClickListener
        {
            /**
             * Only passed on to GetDescriptionPicture; nothing else here reads it.
             */
            final File file;
            final AddParkingLotFragmentV2 fragment;

            AddParkingLotPhotoClickListener(AddParkingLotFragmentV2 fragment, File file)
            {
                this.fragment = fragment;
                this.file = file;
            }

            @Override
            public void onSliderClick(BaseSliderView baseSliderView)
            {
                // A slide with no index extra falls back to 0, the first photo. The item is kept
                // in a final local, so every dialog callback acts on the photo from this tap.
                int i = baseSliderView.getBundle().getInt("index", 0);
                final ImageItem imageItem = fragment.mUrl.get(i);
                DialogMessage dialogmessage = new DialogMessage((MainActivity) fragment.getActivity(), "\u522a\u9664\u6216\u6aa2\u8996", "\u60a8\u8981\u522a\u9664\u6216\u6aa2\u8996\u539f\u5148\u7167\u7247? \u8acb\u6ce8\u610f\u7167\u7247\u522a\u9664\u5f8c\u5c07\u7121\u6cd5\u9084\u539f\u3002", "\u6aa2\u8996\u7167\u7247", "\u52a0\u8a3b\u8aaa\u660e", "\u522a\u9664", null, null);
                dialogmessage.setDialogListener(new DialogListener() {

                    public void onNegativeClick()
                    {
                        // Delete the log of an already uploaded photo, then drop the photo from the local list
                        if(fragment.photoData != null && fragment.photoData.getData() != null)
                        {
                            int i = 0;
                            do
                            {
                                // Stops after the last server record; if none matches, no log is
                                // deleted and only the local entry below is removed.
                                if(i >= fragment.photoData.getData().size())
                                    break;
                                // A photo counts as uploaded when its path contains the stored
                                // file name or thumbnail name; only the first such record is
                                // deleted.
                                if(imageItem.path.contains(fragment.photoData.getData().get(i).getFl_system_file_name()) || imageItem.path.contains(fragment.photoData.getData().get(i).getFl_system_file_name_thumb()))
                                {
                                    fragment.delPhotoFileLog(fragment.token, fragment.photoData.getData().get(i).getFl_id());
                                    break;
                                }
                                i++;
                            } while(true);
                        }
                        // Removes only the first entry whose path occurs within the tapped path,
                        // then rebuilds the slider; returning at once stops the loop from indexing
                        // the shrunken list.
                        for(int j = 0; j < fragment.mUrl.size(); j++)
                            if(imageItem.path.contains(fragment.mUrl.get(j).path))
                            {
                                fragment.mUrl.remove(j);
                                fragment.initPhotos();
                                return;
                            }

                    }

                    public void onNeutralButton()
                    {
                        // Reads the index again from the slide's bundle, with the same 0 default.
                        int j = baseSliderView.getBundle().getInt("index", 0);
                        fragment.GetDescriptionPicture(file, imageItem, j);
                    }

                    public void onPositiveClick()
                    {
                        Intent intent = new Intent(fragment.getActivity(), PhotoViewFragmentActivity.class);
                        // The whole list, not just the tapped photo, is serialised with Gson under
                        // the key paths2, so the viewer receives every current photo.
                        intent.putExtra("paths2", (new Gson()).toJson(fragment.mUrl));
                        fragment.getActivity().startActivity(intent);
                    }
                });
            }
}
