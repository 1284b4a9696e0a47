/*
 * Binds a city list to toggle buttons and keeps a parallel list of checked flags that the fragment
 * reads when saving. Every flag starts true; binding a visible city then overwrites its flag from
 * the saved settings object, by reflection on the field named by the city tag, and forces it false
 * when the city is not enabled. Each visible row's change listener writes the new state at the
 * row's adapter position and reports the city name and position to the listener.
 */
package com.app.uparking.Member.MemberGovVip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.AddressData.CityInfo;
import com.app.uparking.DAO.MemberVehicleList.Vip_auto_gov_pay_country;
import com.app.uparking.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToggleButtonAdapter extends RecyclerView.Adapter<ToggleButtonAdapter.ToggleButtonViewHolder> {

    /**
     * The list passed in by the fragment; a position indexes both this list and isCheckedList.
     */
    private List<CityInfo> cityInfoList;
    private ArrayList<Boolean> isCheckedList;  // 用來記錄每個按鈕的選取狀態
    /**
     * Position of the most recently changed toggle.
     */
    private int mSelectedPos = -1;
    private OnCityNameClickListener listener;
    private Context context;
    private Vip_auto_gov_pay_country vipAutoGovPayCountry;

    // 接口讓 Fragment 實現
    public interface OnCityNameClickListener {
        void onCityNameClick(String cityName, int position);
    }

    public ToggleButtonAdapter(List<CityInfo> cityNames, OnCityNameClickListener listener, Context context, Vip_auto_gov_pay_country vipAutoGovPayCountry) {
        this.cityInfoList = cityNames;
        this.listener = listener;
        this.context = context;
        this.vipAutoGovPayCountry = vipAutoGovPayCountry;
        // nCopies gives a fixed-size read-only list, and wrapping it in an ArrayList makes set()
        // possible; for example, 22 cities give 22 true flags.
        isCheckedList = new ArrayList<>(Collections.nCopies(cityNames.size(), true));  // 默認全選取
    }

    // 提供給外部取得選取狀態
    public ArrayList<Boolean> getCheckedList() {
        // Returns the live list, not a copy, so the caller sees every later change.
        return isCheckedList;
    }

    @NonNull
    @Override
    public ToggleButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_toggle_button, parent, false);
        return new ToggleButtonViewHolder(view);
    }
    @Override
    public int getItemCount() {
        return cityInfoList.size();
    }
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ToggleButtonViewHolder holder, int position) {
        CityInfo city = cityInfoList.get(position);
        // Cleared before the setChecked calls below so that changes made while rebinding a
        // recycled view do not fire a listener from an earlier binding and overwrite another
        // position's flag.
        holder.toggleButton.setOnCheckedChangeListener(null);
        // Only cities whose visible flag is 1 get a label, a preset and a listener; the others
        // show a blank toggle.
        if(city.getCityIsVipAreaVisbile()==1){
            String cityName = city.getCityName();
            holder.toggleButton.setText(cityName);
            holder.toggleButton.setTextOn(cityName);
            holder.toggleButton.setTextOff(cityName);
            holder.toggleButton.setChecked(isCheckedList.get(position));
            String cityTag = city.getCityTag();
            try {
                if(vipAutoGovPayCountry!=null){
                    // The field name must equal the tag exactly, e.g. tag "m_vgvc_taipei_city"
                    // reads that int field; 1 checks the toggle and any other value unchecks it. A
                    // missing field is logged and the current flag is kept.
                    Field field = vipAutoGovPayCountry.getClass().getDeclaredField(cityTag);
                    field.setAccessible(true);
                    int result = field.getInt(vipAutoGovPayCountry);
                    holder.toggleButton.setChecked((result == 1) ? true : false);
                    isCheckedList.set(position,(result == 1) ? true : false);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Cities with the enable flag 0 are shown and saved unchecked, greyed and not clickable.
            if(city.getCityIsVipAreaEnable()==0){
                holder.toggleButton.setEnabled(false);
                holder.toggleButton.setChecked(false);
                isCheckedList.set(position, false);
                holder.toggleButton.setTextColor(ContextCompat.getColor(context,R.color.darkgrays));
            }else{
                holder.toggleButton.setEnabled(true);
                // Restores the colours captured when the holder was created, so a recycled view
                // that was greyed out shows normally again.
                holder.toggleButton.setTextColor(holder.defaultTextColors);
            }
            // 設置 ToggleButton 點擊事件
            holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is read when the change happens, not taken from the bind
                    // argument.
                    mSelectedPos = holder.getAdapterPosition();
                    isCheckedList.set(mSelectedPos, isChecked);  // 更新按鈕狀態

                    String cityName = cityInfoList.get(mSelectedPos).getCityName();
                    // 更新 On 與 Off 文本，確保與顯示的文本相同
                    holder.toggleButton.setTextOn(cityName);
                    holder.toggleButton.setTextOff(cityName);

                    if (listener != null) {
                        listener.onCityNameClick(cityName,mSelectedPos);  // 調用 Fragment 的方法
                    }

                }
            });
        }else{
            // No listener is attached on this path, so a tap changes only the button, not the
            // stored flag.
            holder.toggleButton.setText("");
            holder.toggleButton.setTextOn("");
            holder.toggleButton.setTextOff("");
            holder.toggleButton.setChecked(isCheckedList.get(position));
        }
    }

    public class ToggleButtonViewHolder extends RecyclerView.ViewHolder {
        ToggleButton toggleButton;
        ColorStateList defaultTextColors;
        public ToggleButtonViewHolder(@NonNull View itemView) {
            super(itemView);
            toggleButton = itemView.findViewById(R.id.toggle_gov_city);  // ToggleButton 的 ID
            // Captured once per holder, before any greying, and reused when an enabled city is
            // bound.
            defaultTextColors = toggleButton.getTextColors();
        }
    }
}
