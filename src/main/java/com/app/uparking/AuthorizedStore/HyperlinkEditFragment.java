/*
 * A form for adding or editing one link entry with a description, a title and a URL. The arguments
 * carry the entry as Gson JSON under "pnl_url_list", its "position", and "edit" (1 means edit, 0
 * means add). Saving requires a URL that matches Patterns.WEB_URL. In edit mode the new item and
 * its position go to HyperlinkListener.onEditCompelted; in add mode the item is appended to
 * urlList and the whole list goes to onCompelted. Save, back and delete all end by popping this
 * fragment and showing the toolbar again.
 */
package com.app.uparking.AuthorizedStore;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.uparking.CALLBACK_LISTENER.HyperlinkListener;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pnl_url_array;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HyperlinkEditFragment extends Fragment implements View.OnClickListener {
    EditText descriptionInput, titleInput, urlInput;
    Button saveButton, deleteButton;
    ImageView backImage;
    View rootView;
    /**
     * If editMode is neither 0 nor 1 (say 2), the form opens empty with delete visible, and save
     * takes the add branch, appending to the fresh empty urlList.
     */
    int position, editMode;
    Pnl_url_array item = null;
    /**
     * In add mode this may become the UparkingConst.url_list object itself, so saving appends
     * directly to that shared list.
     */
    List<Pnl_url_array> urlList = new ArrayList<>();
    private HyperlinkListener listener;
    private String TAG="HyperlinkEditFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.promotion_hyperlink_item, container, false);
        UparkingUtil.GetMemberInfo(getActivity());
        Bundle bundle = getArguments();
        Gson gson = new Gson();
        if (bundle != null) {
            // The "{}" default gives an item whose fields keep their defaults when the key is
            // missing, so item is never null once a bundle exists.
            item = gson.fromJson(getArguments().getString("pnl_url_list", "{}"), Pnl_url_array.class);
            // A missing key, or no bundle at all, leaves position 0 and add mode.
            position = getArguments().getInt("position", 0);
            editMode = getArguments().getInt("edit", 0);
        }

        descriptionInput = (EditText) rootView.findViewById(R.id.edit_description);
        titleInput = (EditText) rootView.findViewById(R.id.edit_hyperlink_title);
        urlInput = (EditText) rootView.findViewById(R.id.edit_hyperlink);
        saveButton = (Button) rootView.findViewById(R.id.btn_save);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        backImage = (ImageView) rootView.findViewById(R.id.image_back);

        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backImage.setOnClickListener(this);

        if(urlList==null){
            urlList = new ArrayList<>();
        }
        // Only edit mode prefills the inputs from the passed item.
        if (item != null&&editMode==1) {
            descriptionInput.setText(item.getDescription());
            titleInput.setText(item.getTitle());
            urlInput.setText(item.getUrl());
        } else if(editMode==0){
            // The shared list is adopted only when it is non-empty. Delete is hidden because a new
            // entry has no position to remove.
            if(UparkingConst.url_list!=null&&UparkingConst.url_list.size()>0) {
                urlList = UparkingConst.url_list;
            }
            deleteButton.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // An empty or malformed URL fails this match, and the else branch returns before
                // the back stack is popped, so the form stays open.
                if (Patterns.WEB_URL.matcher(urlInput.getText().toString()).matches()) {
                    Pnl_url_array pnl_url_array = new Pnl_url_array();
                    pnl_url_array.setDescription(descriptionInput.getText().toString());
                    pnl_url_array.setTitle(titleInput.getText().toString());
                    pnl_url_array.setUrl(urlInput.getText().toString());

                    if(editMode==1) {
                        if (listener != null) {
                            // Edit mode reports the new item and its position only and leaves
                            // urlList untouched.
                            listener.onEditCompelted(pnl_url_array, position);
                        }
                    } else {
                        urlList.add(pnl_url_array);
                        if (listener != null) {
                            listener.onCompelted(urlList);
                        }
                    }

                    // The keyboard is closed before the fragment is popped so it does not stay
                    // over the previous screen.
                    if (getActivity() != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(rootView.
                                getWindowToken(), 0);
                    }
                } else {
                    UparkingConst.dialogMessage(getActivity(), "網址未輸入", "請輸入連結網址", "確定", "", "0");
                    return;
                }
                break;
            // Back reports nothing to the listener; it only closes the keyboard and then falls
            // through to the shared exit.
            case R.id.image_back:
                if (getActivity() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(rootView.
                            getWindowToken(), 0);
                }
                break;
            case R.id.btn_delete:
                if (listener != null) {
                    // Only the position is reported; the listener decides which entry that index
                    // removes.
                    listener.onDeleteItem(position);
                }
                break;
            default:
                // Ids not handled here return before the exit, so the fragment stays on screen.
                return;
        }

        // This exit is shared by save, back and delete. The cast requires the host activity to be
        // MainActivity.
        getFragmentManager().popBackStack();
        ((MainActivity) getActivity()).showToolBar();
    }

    /**
     * This must be set before the user taps save or delete; otherwise the result is dropped while
     * the screen still closes.
     */
    public void setListener(HyperlinkListener listener) {
        this.listener = listener;
    }
}
