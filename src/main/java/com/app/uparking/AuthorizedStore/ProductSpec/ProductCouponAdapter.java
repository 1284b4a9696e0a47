/*
 * Binds one coupon card per discount plan into a RecyclerView. Each bind sizes the card to a
 * height shared by all rows, then resets it to an unselected look with a warning icon. It then
 * searches the valid coupons for the plan's id. A match switches the card to a check icon and the
 * on background, and for on-sale type "19" it also reveals the remaining count.
 */
package com.app.uparking.AuthorizedStore.ProductSpec;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ValidCoupon;
import com.app.uparking.DAO.AuthorizedStore.Discount_plan_array;
import com.app.uparking.R;

import java.util.List;

public class ProductCouponAdapter extends RecyclerView.Adapter<ProductCouponAdapter.ProductCouponViewHolder> {
    /**
     * Sets the item count and the row order; it must not be null, because its size and every entry
     * are read.
     */
    private List<Discount_plan_array> discount_plan_array;
    /**
     * May be null or empty; then every row keeps the unselected look.
     */
    private List<ValidCoupon> validCouponsList;
    private Context context;

    public ProductCouponAdapter(Context context, List<Discount_plan_array> discount_plan_array, List<ValidCoupon> validCouponsList) {
        this.discount_plan_array = discount_plan_array;
        this.validCouponsList = validCouponsList;
        this.context = context;
    }

    /**
     * Returns the largest calculateItemHeight over all plans, or 0 for an empty list; every call
     * measures each plan again.
     */
    private int calculateMaxHeight() {

        int maxHeight = 0;

        for (Discount_plan_array coupon: discount_plan_array){

            int itemHeight = calculateItemHeight(coupon);
            if (itemHeight > maxHeight){
                maxHeight = itemHeight;
            }
        }

        return maxHeight;
    }

    private int calculateItemHeight(Discount_plan_array coupon) {

        // A throwaway TextView at 14dp is measured with no size limit, so only line breaks in the
        // text add lines. Its measured height times 4 is the card height: 20 px becomes 80 px.
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setText(coupon.getDcp_onsale_type_description());
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return textView.getMeasuredHeight() * 4;
    }

    @Override
    public int getItemCount() {
        return discount_plan_array.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProductCouponAdapter.ProductCouponViewHolder holder, int position) {

        // All rows get the same height so the cards line up. Plans measuring 19 px and 38 px yield
        // 76 and 152, so every card becomes 152 px tall.
        int MaxHeight = calculateMaxHeight();
        ViewGroup.LayoutParams layoutParams = holder.couponLayout.getLayoutParams();
        layoutParams.height = MaxHeight;
        holder.couponLayout.setLayoutParams(layoutParams);

        Discount_plan_array discountPlanArray = this.discount_plan_array.get(position);
        holder.title.setText(discountPlanArray.getDcp_onsale_type_description());

        // The icon, count and background are reset before matching, because a recycled holder may
        // still show the selected state of an earlier position.
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_warning);
        holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);

        holder.description.setText(discountPlanArray.getDcp_parameters_array().getRemark());
        holder.availableCountText.setVisibility(View.GONE);
        holder.couponLayout.setBackground(holder.defaultBackground);

        // The loop does not stop at a match, so if several coupons share the id, the last one
        // decides whether the count is visible.
        if (validCouponsList !=null && validCouponsList.size() > 0){
            for (int i = 0; i < validCouponsList.size(); i++){
                if (validCouponsList.get(i).getDcpId().equals(discountPlanArray.getDcp_id())){

                    if (validCouponsList.get(i).getDcpOnsaleType().equals("19")){
                        holder.availableCountText.setVisibility(View.VISIBLE);
                        holder.availableCountText.setText("剩餘數量：" + validCouponsList.get(i).getAvailableCount());
                    } else {
                        holder.availableCountText.setVisibility(View.GONE);
                    }

                    Drawable icon2 = ContextCompat.getDrawable(context, R.drawable.ic_check_circle);
                    holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon2, null);
                    holder.couponLayout.setBackgroundResource(R.drawable.coupon_button_on);
                }
            }
        }
    }

    @NonNull
    @Override
    public ProductCouponAdapter.ProductCouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still applies the layout's params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_item, parent, false);
        return new ProductCouponViewHolder(view);
    }

    public class ProductCouponViewHolder extends RecyclerView.ViewHolder {

        LinearLayout couponLayout;
        TextView title;
        TextView description;
        TextView availableCountText;
        /**
         * Captured once from the inflated layout, so onBindViewHolder can restore the unselected
         * background after a row was highlighted.
         */
        Drawable defaultBackground;

        public ProductCouponViewHolder(@NonNull View itemView) {
            super(itemView);

            couponLayout = itemView.findViewById(R.id.linearCouponLayout);
            title = itemView.findViewById(R.id.tvCouponTitle);
            description = itemView.findViewById(R.id.tvCouponDescription);
            availableCountText = itemView.findViewById(R.id.tvAvailable_count);
            defaultBackground = couponLayout.getBackground();
        }
    }
}
