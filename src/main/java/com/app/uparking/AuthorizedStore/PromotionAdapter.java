package com.app.uparking.AuthorizedStore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.MainActivity;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Pnl_url_array;
import com.app.uparking.R;
import com.app.uparking.TutorialFragment;

import java.util.ArrayList;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.ViewHolder> {
    private ArrayList<Pnl_url_array> itemsData;
    /**
     * startActivity is called on this context, and one branch casts it to MainActivity.
     */
    private Context context;
    public PromotionAdapter(ArrayList<Pnl_url_array> itemsData, Context context) {
        this.itemsData = itemsData;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return itemsData.size();
    }

    @Override
    public void onBindViewHolder(PromotionAdapter.ViewHolder viewHolder, int position) {
        // Both branches set visibility because a recycled holder may carry the state of an earlier
        // entry.
        if(!itemsData.get(position).getDescription().equals("")) {
            viewHolder.txt_description.setVisibility(View.VISIBLE);
            viewHolder.txt_description.setText(itemsData.get(position).getDescription());
        }
        else{
            viewHolder.txt_description.setVisibility(View.GONE);
        }

        // The default label used here is a different fixed text from the one HyperlinkAdapter
        // uses.
        if(itemsData.get(position).getTitle().equals("")){
            viewHolder.btn_click_link.setText("點我查看");
        }
        else{
            viewHolder.btn_click_link.setText(itemsData.get(position).getTitle());
        }

        // The URL is captured per bind, and the click listener is replaced on every bind, so a
        // recycled row opens the URL it currently shows.
        final String url=itemsData.get(position).getUrl();
        if(url.equals("")){
            viewHolder.btn_click_link.setVisibility(View.GONE);
        }
        else{
            viewHolder.btn_click_link.setVisibility(View.VISIBLE);
            viewHolder.btn_click_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(url.equals("")){
                        Fragment fragment = new TutorialFragment();
                        Bundle bundle = new Bundle();
                        fragment.setArguments(bundle);

                        ((MainActivity) context).addFragment(fragment);
                    }
                    else {

                        Uri uri = Uri.parse((url.toLowerCase().contains("http://") || url.toLowerCase().
                                contains("https://")) ? url : ("http://" + url));

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
            });

        }
    }

    @Override
    public PromotionAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.promotion_list_item, null);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        public TextView txt_description;
        public TextView btn_click_link;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            itemLayoutView.setOnClickListener(this);

            txt_description = (TextView) itemLayoutView.findViewById(R.id.txt_description);
            btn_click_link = (TextView) itemLayoutView.findViewById(R.id.btn_click_link);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
