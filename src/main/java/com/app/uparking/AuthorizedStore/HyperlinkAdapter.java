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

import java.util.List;

/**
 * Acting as the row click listener itself lets one instance serve every row, because the row's
 * position comes from the view tag rather than from the holder.
 */
public class HyperlinkAdapter extends RecyclerView.Adapter<HyperlinkAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * startActivity is called on this context, and one branch casts it to MainActivity.
     */
    Context context;
    /**
     * The list is held by reference, so removeListItem and set change the caller's list as well.
     */
    private List<Pnl_url_array> items;

    /**
     * This stays null until setOnItemClickListener is called; while it is null, row taps are
     * ignored.
     */
    private OnItemClickListener mOnItemClickListener = null;

    //define interface
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView linkButton, description;

        public ViewHolder(View v, Context context) {
            super(v);

            description = (TextView) v.findViewById(R.id.txt_description);
            linkButton = (TextView) v.findViewById(R.id.btn_click_link);
        }
    }

    public HyperlinkAdapter(Context context, List<Pnl_url_array> items, String title) {
        this.items = items;
        this.context = context;
    }

    public Pnl_url_array get(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Pnl_url_array pnl_url_array = items.get(position);
        // Holders are recycled, so the tag is rewritten on every bind, and onClick always reads
        // the position the row currently shows.
        holder.itemView.setTag(position);
        holder.description.setText(pnl_url_array.getDescription());

        // An empty title falls back to a fixed default label.
        if(pnl_url_array.getTitle().equals("")){
            holder.linkButton.setText("查看詳情");
        }
        else{
            holder.linkButton.setText(pnl_url_array.getTitle());
        }

        // Both branches set visibility because a recycled holder may still be hidden from an
        // earlier entry with no URL.
        if (pnl_url_array.getUrl().equals("")) {
            holder.linkButton.setVisibility(View.GONE);

        } else {
            holder.linkButton.setVisibility(View.VISIBLE);

            final String url = pnl_url_array.getUrl();

            holder.linkButton.setOnClickListener(new View.OnClickListener() {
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
    public void onClick(final View v) {
        if (mOnItemClickListener != null) {
            //notice: tag is defined in initialization position
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because RecyclerView attaches row views itself; the parent is
        // passed only for layout parameters.
        View v = mInflater.inflate(R.layout.promotion_list_item, parent, false);
        v.setOnClickListener(this);

        ViewHolder vh = new ViewHolder(v, context);

        return vh;
    }

    /**
     * Later rows shift down by one, and notifyDataSetChanged rebinds them all, so their position
     * tags are renumbered.
     */
    public void removeListItem(final int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position is silently ignored and triggers no refresh.
     */
    public void set(int position, Pnl_url_array item) {
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
