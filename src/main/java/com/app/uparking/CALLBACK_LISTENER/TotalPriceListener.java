package com.app.uparking.CALLBACK_LISTENER;

import com.app.uparking.AuthorizedStore.AuthorizeData.Product_spec_array;
import com.app.uparking.DAO.AuthorizedStore.Apts_ids;

import java.util.ArrayList;

/**
 * Price callback for a product list: an update passes the new total, the Apts_ids list, the
 * position, a remark and the product spec; a removal passes the total, list, position and removed
 * apts_id.
 */
public interface TotalPriceListener {
    void onTotalPriceUpdated(int totalPrice, ArrayList<Apts_ids> apts_ids, int position, String remark, Product_spec_array productData);

    void onRemoveProduct(int totalPrice, ArrayList<Apts_ids> apts_ids, int position, String apts_id);
}
