/*
 * Shows product spec rows on a payment screen as a RecyclerView adapter and lets the user change
 * each row's quantity, edit its remark, or remove it. Quantity and remark changes go through
 * updateTotalPrice, which writes them onto the row's data, rebuilds apts_ids from every row and
 * passes the row's price to the holder's QuantityChangeListener. The listener installed in
 * onCreateViewHolder forwards that price to the TotalPriceListener. Removals reach removeItem,
 * which drops the row, rebuilds apts_ids and reports the sum over all rows. Nothing leaves the
 * adapter until setTotalPriceListener has been called.
 */
package com.app.uparking.AuthorizedStore.ProductSpec;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.AuthorizedStore.AuthorizeData.Product_spec_array;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.ProductSubSpecGroupData;
import com.app.uparking.AuthorizedStore.AuthorizedStoreCouponData.SubspecDetailArray;
import com.app.uparking.CALLBACK_LISTENER.QuantityChangeListener;
import com.app.uparking.CALLBACK_LISTENER.TotalPriceListener;
import com.app.uparking.DAO.AuthorizedStore.Apts_ids;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductPaymentAdaper extends RecyclerView.Adapter<ProductPaymentAdaper.ViewHolder> {
    /**
     * Holds the list given to the constructor by reference, so setSelectedQuantity and remove
     * change the caller's list as well.
     */
    private ArrayList<Product_spec_array> itemsData ;
    /**
     * After updateTotalPrice this holds only the changed row's price; after removeItem it holds
     * the sum over all rows.
     */
    private int totalAptsPrice = 0;
    private Context context;
    private TotalPriceListener totalPriceListener;
    /**
     * Cleared and refilled by updateAptsIdsList. The same list instance goes to the listener each
     * time, so a listener that keeps it will see later rebuilds.
     */
    private ArrayList<Apts_ids> apts_ids = new ArrayList<>();
    /**
     * "#,###" groups thousands, so 12500 becomes "12,500" with the default locale's grouping
     * symbol; fractions are rounded away.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#,###");
    /**
     * One remark shared by all rows. It takes the text of whichever row last opened the remark
     * dialog, confirmed it or changed quantity, and it is sent to the listener in that state.
     */
    String remark ="";
    private String payMentRemark ="";

    private HashMap<String, Integer> productQuantityMap = new HashMap<>();
    /**
     * Caches one row's views; quantityWatcher lives on the holder so the next bind can detach the
     * watcher from the previous one.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_productName , tv_aptsDescription, tv_aptsDescriptionSecondary, tv_aptsPrice,tv_Remark, tv_assdName;
        private EditText ed_quantity;
        private Button btnDecrease, btnIncrease, btnRemove, btnRemark;
        private ImageButton imgBtnRemove;
        private QuantityChangeListener quantityChangeListener;
        private TextWatcher quantityWatcher;
        private ImageView img_file_logs;
        public ViewHolder(View itemView) {
            super(itemView);
            // Define click listener for the ViewHolder's View
            itemView.setOnClickListener(this);

            tv_productName = (TextView) itemView.findViewById(R.id.tv_productName);
            tv_assdName = (TextView) itemView.findViewById(R.id.tv_assdName);
            tv_aptsDescription = (TextView) itemView.findViewById(R.id.tv_aptsDescription);
            tv_aptsDescriptionSecondary = (TextView) itemView.findViewById(R.id.tv_aptsDescriptionSecondary);
            tv_aptsPrice = (TextView) itemView.findViewById(R.id.tv_aptsPrice);
            tv_Remark = (TextView) itemView.findViewById(R.id.tvRemark);

            ed_quantity = (EditText) itemView.findViewById(R.id.ed_quantity);
            btnDecrease = (Button) itemView.findViewById(R.id.btnDecrease);
            btnIncrease = (Button) itemView.findViewById(R.id.btnIncrease);
            btnRemove = (Button) itemView.findViewById(R.id.btnRemove);

            btnRemark = (Button) itemView.findViewById(R.id.btnRemark);
            img_file_logs =  (ImageView) itemView.findViewById(R.id.img_file_logs);
            imgBtnRemove = (ImageButton) itemView.findViewById(R.id.imgBtnRemove);

            // This listener reports getAdapterPosition(); onBindViewHolder replaces it with one
            // that uses the bound position.
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (quantityChangeListener != null) {
                        quantityChangeListener.onRemoveItem(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Called once per holder from onCreateViewHolder; every quantity and remove event from the
         * row goes through this listener.
         */
        public void setQuantityChangeListener(QuantityChangeListener listener) {
            this.quantityChangeListener = listener;
        }

        @Override
        public void onClick(View view) {

        }
    }
    /**
     * The context is used to inflate the remark dialog and to build it.
     */
    public ProductPaymentAdaper(ArrayList<Product_spec_array> data, Context context){
        this.itemsData = data;
        this.context = context;
    }

    @Override
    public ProductPaymentAdaper.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.product_payment_detail_item,viewGroup,false);
        final ProductPaymentAdaper.ViewHolder viewHolder=new ProductPaymentAdaper.ViewHolder(view);
        // Each holder gets its own listener, but all of them close over the adapter's shared
        // fields: onQuantityChange forwards the current apts_ids and the shared remark, and
        // onRemoveItem goes to removeItem.
        viewHolder.setQuantityChangeListener(new QuantityChangeListener() {
            @Override
            public void onQuantityChange(int position, int quantity,int price) {
                // The position comes from updateTotalPrice, so the quantity is stored on this row
                // a second time.
                Product_spec_array productSpecArray = itemsData.get(position);
                productSpecArray.setSelectedQuantity(quantity); // 更新選中數量
                if(totalPriceListener !=null)
                    totalPriceListener.onTotalPriceUpdated(price,apts_ids,position,remark,itemsData.get(position));
            }
            @Override
            public void onRemoveItem(int position) {
                removeItem(position);
            }
        });
        return  viewHolder;
    }

    @Override
    public void onBindViewHolder(ProductPaymentAdaper.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.itemView.getLayoutParams();
        // position is captured at bind time and is used by every click handler and by the watcher
        // below.
        final Product_spec_array mProduct_spec_array= itemsData.get(position);
        UparkingUtil.GetMemberInfo(context);
        holder.tv_productName.setVisibility(View.GONE);
        holder.tv_productName.setText(mProduct_spec_array.getApts_name());
        // The remark is read from the cart line. updateTotalPrice writes edits back there, so a
        // later bind shows the edited text.
        holder.tv_Remark.setText(mProduct_spec_array.getShopping_cart().getRemark());
        // Builds one line per group that has details, e.g. group "Size" with "L" checked and group
        // "Ice" with "Less" and "None" checked gives "Size：L\nIce：Less、None". A group with details
        // but none checked still shows its "name：" heading.
        if(mProduct_spec_array.getProductSubSpecGroupDataList() != null && mProduct_spec_array.getProductSubSpecGroupDataList().size()>0) {
            holder.tv_assdName.setVisibility(View.VISIBLE);
            List<ProductSubSpecGroupData> productSubSpecGroupDataList = mProduct_spec_array.getProductSubSpecGroupDataList();
            StringBuilder displayBuilder = new StringBuilder();
            boolean isFirstGroup = true;

            for (ProductSubSpecGroupData group : productSubSpecGroupDataList) {
                if (!group.getSubspec_detail_array().isEmpty()) {
                    if (!isFirstGroup) {
                        displayBuilder.append("\n");
                    }
                    displayBuilder.append(group.getAssg_name() + "：");
                    boolean isFirstAssdName = true;

                    for (SubspecDetailArray detail : group.getSubspec_detail_array()) {
                        // A detail with an empty name is skipped even when it is checked.
                        if (!detail.getAssd_name().isEmpty()) {
                            if (detail.getIsChecked()) {
                                if (!isFirstAssdName) {
                                    displayBuilder.append("、");
                                }
                                displayBuilder.append(detail.getAssd_name());
                                isFirstAssdName = false;
                            }
                        }
                    }
                    isFirstGroup = false;
                }
            }
            holder.tv_assdName.setText(displayBuilder);
        }else {
            holder.tv_assdName.setVisibility(View.GONE);
        }

        holder.tv_aptsDescription.setText(mProduct_spec_array.getApts_description());
        // The secondary description must be non-null here, because equals is called on it; only an
        // exactly empty string hides the view.
        if( mProduct_spec_array.getApts_description_secondary().equals("")){
            holder.tv_aptsDescriptionSecondary.setVisibility(View.GONE);
        }else {
            holder.tv_aptsDescriptionSecondary.setVisibility(View.VISIBLE);
            holder.tv_aptsDescriptionSecondary.setText(mProduct_spec_array.getApts_description_secondary());
        }

        // Uses the cart line price, e.g. 120 × 3 = 360 shown as "$360". A selected quantity of 0
        // shows "$0".
        int amount = mProduct_spec_array.getShopping_cart().getPrice()* mProduct_spec_array.getSelectedQuantity();
        String formattedNumber = mDecimalFormat.format(amount);
        holder.tv_aptsPrice.setText("$" +formattedNumber);
        // The watcher from this holder's previous bind is dropped first, so filling the field fires
        // none and no stale position stays attached.
        holder.ed_quantity.removeTextChangedListener(holder.quantityWatcher);
        // A row with no positive selected quantity shows its in-stock count in the field; the
        // stored quantity is not changed here.
        if(mProduct_spec_array.getSelectedQuantity() <=0){
            holder.ed_quantity.setText(String.valueOf(mProduct_spec_array.getApts_instock_count()));
        }else {
            holder.ed_quantity.setText(String.valueOf(mProduct_spec_array.getSelectedQuantity()));
        }

        // The field must hold an int, or valueOf throws. At exactly 1 the decrease button is
        // swapped for the remove icon, so going lower means removing the row.
        if(Integer.valueOf(holder.ed_quantity.getText().toString()) ==1){
            holder.btnDecrease.setVisibility(View.GONE);
            holder.imgBtnRemove.setVisibility(View.VISIBLE);
        }else {
            holder.btnDecrease.setVisibility(View.VISIBLE);
            holder.imgBtnRemove.setVisibility(View.GONE);
        }

        // Opens the remark dialog for this row with the bound position.
        holder.btnRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetDescriptionPicture(holder.itemView,holder,position);
            }
        });

        // Stock is parsed from a string each time. With stock 5 and the field at 5, 6 > 5 so the
        // click does nothing. Otherwise setText triggers the watcher, which runs updateTotalPrice,
        // and then the call below runs it again.
        holder.btnIncrease.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int quantity = Integer.parseInt(holder.ed_quantity.getText().toString()) + 1;
                int apts_instock_count = Integer.parseInt(mProduct_spec_array.getApts_instock_count());
                //如果增加的數量沒有超過最大庫存量
                if(quantity <= apts_instock_count){
                    holder.btnDecrease.setVisibility(View.VISIBLE);
                    holder.imgBtnRemove.setVisibility(View.GONE);
                    holder.ed_quantity.setText(String.valueOf(quantity));
                    updateTotalPrice(position, quantity, holder);
                }
            }
        });

        // Going from 2 to 1 hides the decrease button. At 1 or less, the else branch only shows
        // the remove icon again and leaves the field unchanged.
        holder.btnDecrease.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                        int quantity = Integer.parseInt(holder.ed_quantity.getText().toString()) - 1;
                        if (quantity >0) {
                            if(quantity ==1){
                                holder.btnDecrease.setVisibility(View.GONE);
                                holder.imgBtnRemove.setVisibility(View.VISIBLE);
                            }
                            holder.ed_quantity.setText(String.valueOf(quantity));
                            updateTotalPrice(position, quantity, holder);
                        }else {
                            holder.btnDecrease.setVisibility(View.GONE);
                            holder.imgBtnRemove.setVisibility(View.VISIBLE);
                        }

            }
        });

        // Both remove controls use the bound position and replace the listener the ViewHolder
        // constructor put on btnRemove.
        holder.btnRemove.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onRemoveItem(holder,position);
            }
        });

        holder.imgBtnRemove.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onRemoveItem(holder,position);
            }
        });

        // Rows with the same apts_id share one stock. The loop subtracts the other serial numbers'
        // quantities from the stock and sums every matching row's quantity, including this one.
        // With a single row, stock 10 and 12 typed: sum 12 > 10, the difference from the other
        // rows is 0, and the field is reset to 10.
        holder.quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String input = charSequence.toString();

                if (!input.isEmpty()) {
                    // The typed text must parse as an int, or parseInt throws.
                    int editQuantity = Integer.parseInt(input);
                    // 庫存量，扣除同商品其他規格已選的數量
                    int quantity = Integer.valueOf(mProduct_spec_array.getApts_instock_count());
                    int sum_editQuantity = 0 ;
                    int sum_quantity = editQuantity ;
                    String mAptsId = mProduct_spec_array.getApts_id();
                    String mAptsSN = mProduct_spec_array.getApts_sn();
                    // This row's new value is stored before the loop so the sum includes it.
                    itemsData.get(position).setSelectedQuantity(editQuantity);
                    for (int i = 0; i < itemsData.size(); i++) {
                        if(mAptsId.equals(itemsData.get(i).getApts_id())){
                            int selectedQuantity =itemsData.get(i).getSelectedQuantity();
                            if(!mAptsSN.equals(itemsData.get(i).getApts_sn()))
                                quantity -= selectedQuantity;
                            sum_editQuantity += selectedQuantity;
                        }
                    }
                    // 超過庫存時，限制為剩餘可選數量
                    if(sum_editQuantity >quantity){
                        int serialQuantity = sum_editQuantity - sum_quantity;
                        editQuantity = quantity -serialQuantity;
                        // setText inside onTextChanged re-enters this same watcher with the
                        // clamped text, which then runs the checks again on the new value.
                        holder.ed_quantity.setText(String.valueOf(editQuantity));
                    }
                    // 刪除按钮显示逻辑
                    if(editQuantity ==1){
                        holder.btnDecrease.setVisibility(View.GONE);
                        holder.imgBtnRemove.setVisibility(View.VISIBLE);
                    }else {
                        holder.btnDecrease.setVisibility(View.VISIBLE);
                        holder.imgBtnRemove.setVisibility(View.GONE);
                    }
                    //输入框内容发生变化时，更新总价和已选数量
                    updateTotalPrice(position, editQuantity, holder);

                }else {
                    // An emptied field is refilled with "1", which re-enters the watcher with that
                    // value.
                    holder.ed_quantity.setText(String.valueOf(1));
                    updateTotalPrice(position, 1, holder);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        // The watcher is attached only after the field has been filled, so the binding above does
        // not fire it, but later typing and the buttons' setText calls do.
        holder.ed_quantity.addTextChangedListener(holder.quantityWatcher);

        // 加载图片logs
        if(mProduct_spec_array.getFile_logs_array() !=null && mProduct_spec_array.getFile_logs_array().size() >0) {
            holder.img_file_logs.setVisibility(View.VISIBLE);
            // The thumbnail URL is the first file log's path and thumbnail file name joined
            // together; both callbacks are empty, so a failed load leaves the view as it is.
            Picasso.get()
                    .load(Uri.parse(mProduct_spec_array.getFile_logs_array().get(0).getFl_full_path() + mProduct_spec_array.getFile_logs_array().get(0).getFl_system_file_name_thumb()))
                    .into(holder.img_file_logs, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }else
            holder.img_file_logs.setVisibility(View.GONE);
    }

    /**
     * Opens a remark dialog prefilled with the row's remark; empty or "無" starts blank. OK writes
     * the text to the row and runs updateTotalPrice so the remark reaches the cart line and the
     * listener. Cancel only closes the dialog.
     */
    public void GetDescriptionPicture(View view,final ViewHolder holder, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View descriptionContent = inflater.inflate(R.layout.authorized_store_product_remark_dialog,null);
        final EditText editRemark = (EditText) descriptionContent.findViewById(R.id.editRemark);
        final Button okButton = (Button) descriptionContent.findViewById(R.id.btn_ok);
        final Button cancelButton = (Button)descriptionContent.findViewById(R.id.btn_cancel);

        if(holder.tv_Remark.getText().toString().equals("") || holder.tv_Remark.getText().toString().equals("無"))
            editRemark.setText("");
        else
            editRemark.setText(holder.tv_Remark.getText().toString());
        // The shared remark already takes the prefilled text when the dialog opens, even if the
        // dialog is later cancelled.
        remark = editRemark.getText().toString();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,R.style.dialog_soft_input);
        alertDialog.setTitle("備註");
        alertDialog.setView(descriptionContent);
        final AlertDialog dialog = alertDialog.create();
        // The window size is changed after show(): full width, with the height wrapping the
        // content.
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tv_Remark.setText(editRemark.getText().toString());
                remark = holder.tv_Remark.getText().toString();
                // Parses the quantity field, so the field must still hold an int when OK is
                // pressed.
                updateTotalPrice(position, Integer.parseInt(holder.ed_quantity.getText().toString()), holder);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

        /**
         * Stores the quantity and remark on the row and reports only that row's price, e.g. cart
         * price 250 × 2 = 500, shown as "$500" and passed on as 500 rather than a sum over all
         * rows.
         */
        private void updateTotalPrice(int position, int quantity, ViewHolder holder) {
            // 更新指定項的數量
            Product_spec_array productSpecArray = itemsData.get(position);
            productSpecArray.setSelectedQuantity(quantity);

            // 計算該項的價格
            int totalPrice = productSpecArray.getShopping_cart().getPrice() * quantity;
            // The remark is taken from the row that changed and kept with that row's cart line, so
            // each Apts_ids entry built next carries its own row's text.
            remark = holder.tv_Remark.getText().toString();
            productSpecArray.getShopping_cart().setRemark(remark);
            // 更新UI
            String formattedNumber = mDecimalFormat.format(totalPrice);
            holder.tv_aptsPrice.setText("$" + formattedNumber);
            // Set before updateAptsIdsList so the listener call below gets this row's price.
            totalAptsPrice = totalPrice;
            updateAptsIdsList();
            if (holder.quantityChangeListener != null) {
                // The holder's listener stores the quantity again and passes the price, apts_ids,
                // position and shared remark to the TotalPriceListener.
                holder.quantityChangeListener.onQuantityChange(position, quantity, totalAptsPrice);
            }

        }
        /**
         * Sums getApts_price × selected quantity over every row; it is called only from
         * removeItem.
         */
        private int calculateTotalPrice() {
            // 計算所有產品的總價
            int total = 0;
            for (Product_spec_array item : itemsData) {
                total += item.getApts_price() * item.getSelectedQuantity();
            }
            return total;
        }

        /**
         * Returns the stock string of the first row whose apts_id matches, or "0" when no row
         * matches.
         */
        private String getAptsInStockCount(String productId) {
            // 根據產品ID獲取庫存數量
            for (Product_spec_array item : itemsData) {
                if (item.getApts_id().equals(productId)) {
                    return item.getApts_instock_count();
                }
            }
            return "0"; // 如果找不到，返回0
        }

        /**
         * Makes one entry per row in list order, so two serial numbers of the same apts_id give
         * two entries. The price comes from getApts_price and the remark from the row's cart line.
         */
        private void updateAptsIdsList() {
            // 清空現有的apts_ids
            apts_ids.clear();
            // 為每個商品添加新的Apts_ids對象
            for (Product_spec_array item : itemsData) {
                String apts_id = item.getApts_id();
                int quantity = item.getSelectedQuantity();
                String apts_price = String.valueOf(item.getApts_price());
                String apts_description = item.getApts_description();
                String remark = item.getShopping_cart().getRemark();
                Apts_ids newApts = new Apts_ids(apts_id, quantity, apts_price, apts_description, remark);
                apts_ids.add(newApts);
            }
        }


    @Override
    public int getItemCount() {
        return itemsData.size();
    }

    /**
     * Goes through the holder's listener, which onCreateViewHolder wired to removeItem; a holder
     * without a listener ignores the request.
     */
    public void onRemoveItem(final ViewHolder holder,final int position) {
        // 如果有提供的 QuantityChangeListener，通知列表位置
        if (holder.quantityChangeListener != null) {
            holder.quantityChangeListener.onRemoveItem(position);
        }
    }

    /**
     * An out-of-range position, such as -1 from getAdapterPosition on a detached holder, is
     * ignored.
     */
    public void removeItem(int position) {
        // 确保位置索引有效
        if (position >= 0 && position < itemsData.size()) {
            // 从 itemsData 中移除指定位置的项
            itemsData.remove(position);
            // 通知 RecyclerView 更新其后所有项的位置
            notifyItemRangeChanged(position, itemsData.size());

            // Rebuilt after removal so apts_ids again has one entry per remaining row.
            updateAptsIdsList();
            // 重新计算总价
            totalAptsPrice = calculateTotalPrice();

            // The listener gets the sum over all remaining rows, the rebuilt list, the removed
            // index and the shared remark.
            if(totalPriceListener !=null)
                totalPriceListener.onRemoveProduct(totalAptsPrice,apts_ids,position,remark);
        }
    }

    /**
     * Without this listener, quantity changes and removals still update the rows but report
     * nothing outward.
     */
    public void setTotalPriceListener(TotalPriceListener totalPriceListener) {
        this.totalPriceListener = totalPriceListener;
    }
}
