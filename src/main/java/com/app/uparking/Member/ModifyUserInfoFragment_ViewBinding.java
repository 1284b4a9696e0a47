/*
 * Binds the views of ModifyUserInfoFragment's inflated layout to its fields and releases them
 * again, following the Butter Knife Unbinder contract. The constructor must run once the
 * fragment's view hierarchy exists. Each lookup finds a view by id under source and casts it to
 * the given class, and throws if the id is absent or the view is of another type; the quoted field
 * name is used in that error message. unbind is the matching teardown: called once, it drops the
 * fragment reference and nulls every field the constructor set.
 */
package com.app.uparking.Member;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.uparking.CustomUI.CustomBindLinePay;
import com.app.uparking.CustomUI.CustomGamaPay;
import com.app.uparking.R;

public class ModifyUserInfoFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Null afterwards marks the binding as cleared.
   */
  private ModifyUserInfoFragment target;

  @UiThread
  public ModifyUserInfoFragment_ViewBinding(ModifyUserInfoFragment target, View source) {
    this.target = target;

    // Resource ids do not always match field names, as bnt_Logout binds btnLogOut. Renaming a
    // field or an id means updating the field, the id and the quoted name together.
    target.btnLogOut = Utils.findRequiredViewAsType(source, R.id.bnt_Logout, "field 'btnLogOut'", AppCompatButton.class);
    target.bnt_DeleteAccount = Utils.findRequiredViewAsType(source, R.id.bnt_DeleteAccount, "field 'bnt_DeleteAccount'", AppCompatButton.class);
    // These two ids must hold these custom view classes or subclasses of them in the layout,
    // otherwise the type check in findRequiredViewAsType fails.
    target.custom_GamaPay = Utils.findRequiredViewAsType(source, R.id.custom_GamaPay, "field 'custom_GamaPay'", CustomGamaPay.class);
    target.custom_LINEPay = Utils.findRequiredViewAsType(source, R.id.custom_LINEPay, "field 'custom_LINEPay'", CustomBindLinePay.class);
    target.btn_User_Edit = Utils.findRequiredViewAsType(source, R.id.btn_User_Edit, "field 'btn_User_Edit'", LinearLayout.class);
    target.tv_UserName = Utils.findRequiredViewAsType(source, R.id.tv_UserName, "field 'tv_UserName'", TextView.class);
    target.tv_user_id = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'tv_user_id'", TextView.class);
    target.tv_Email = Utils.findRequiredViewAsType(source, R.id.tv_Email, "field 'tv_Email'", TextView.class);
    target.tv_Blank_code = Utils.findRequiredViewAsType(source, R.id.tv_Blank_code, "field 'tv_Blank_code'", TextView.class);
    target.tv_Blank_account = Utils.findRequiredViewAsType(source, R.id.tv_Blank_account, "field 'tv_Blank_account'", TextView.class);
    target.btn_BlankData = Utils.findRequiredViewAsType(source, R.id.btn_BlankData, "field 'btn_BlankData'", LinearLayout.class);
    target.btn_SelectCar = Utils.findRequiredViewAsType(source, R.id.btn_SelectCar, "field 'btn_SelectCar'", LinearLayout.class);
    target.tv_plateNo = Utils.findRequiredViewAsType(source, R.id.tv_plateNo, "field 'tv_plateNo'", TextView.class);
    target.image_back = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'image_back'", ImageView.class);
    target.txt_showbindingcard = Utils.findRequiredViewAsType(source, R.id.txt_showbindingcard, "field 'txt_showbindingcard'", TextView.class);
    target.txt_card_date = Utils.findRequiredViewAsType(source, R.id.txt_card_date, "field 'txt_card_date'", TextView.class);
    // Both fields are bound like any other, so the layout must contain these views even when they
    // are not meant to be visible.
    target.tv_backdoor = Utils.findRequiredViewAsType(source, R.id.tv_backdoor, "field 'tv_backdoor'", TextView.class);
    target.back_door_new_domain = Utils.findRequiredViewAsType(source, R.id.back_door_new_domain, "field 'back_door_new_domain'", TextView.class);
    target.btn_CreditCard = Utils.findRequiredViewAsType(source, R.id.btn_CreditCard, "field 'btn_CreditCard'", LinearLayout.class);
    target.btn_Notification = Utils.findRequiredViewAsType(source, R.id.btn_Notification, "field 'btn_Notification'", LinearLayout.class);
    target.linear_isAdmin_showNtifi = Utils.findRequiredViewAsType(source, R.id.linear_isAdmin_showNtifi, "field 'linear_isAdmin_showNtifi'", LinearLayout.class);
    target.btn_ElectronicReceipt = Utils.findRequiredViewAsType(source, R.id.btn_ElectronicReceipt, "field 'btn_ElectronicReceipt'", LinearLayout.class);
    target.tv_ElectronicType = Utils.findRequiredViewAsType(source, R.id.tv_ElectronicType, "field 'tv_ElectronicType'", TextView.class);
    target.btn_addCard = Utils.findRequiredViewAsType(source, R.id.btn_addCard, "field 'btn_addCard'", LinearLayout.class);
    target.txt_card_number = Utils.findRequiredViewAsType(source, R.id.txt_card_number, "field 'txt_card_number'", TextView.class);
    target.tv_versionName = Utils.findRequiredViewAsType(source, R.id.tv_versionName, "field 'tv_versionName'", TextView.class);
    target.linear_bindLicensePlate = Utils.findRequiredViewAsType(source, R.id.linear_bindLicensePlate, "field 'linear_bindLicensePlate'", LinearLayout.class);
    // The checkboxes are bound separately from the LinearLayout rows that hold them, so the
    // fragment gets both the row and the box as separate fields.
    target.ch_is_allow_24tps_auto_pay = Utils.findRequiredViewAsType(source, R.id.ch_is_allow_24tps_auto_pay, "field 'ch_is_allow_24tps_auto_pay'", CheckBox.class);
    target.linear_is_allow_24tps_auto_pay = Utils.findRequiredViewAsType(source, R.id.linear_is_allow_24tps_auto_pay, "field 'linear_is_allow_24tps_auto_pay'", LinearLayout.class);
    target.ch_is_auto_pay_gov_parking_fee = Utils.findRequiredViewAsType(source, R.id.ch_is_auto_pay_gov_parking_fee, "field 'ch_is_auto_pay_gov_parking_fee'", CheckBox.class);
    target.tv_VipExpireDateTime = Utils.findRequiredViewAsType(source, R.id.tv_VipExpireDateTime, "field 'tv_VipExpireDateTime'", TextView.class);
    target.tv_GovVipCitySelect = Utils.findRequiredViewAsType(source, R.id.tv_GovVipCitySelect, "field 'tv_GovVipCitySelect'", TextView.class);
    target.img_vip_description = Utils.findRequiredViewAsType(source, R.id.img_vip_description, "field 'img_vip_description'", ImageView.class);
    target.btn_vip_payment = Utils.findRequiredViewAsType(source, R.id.btn_vip_payment, "field 'btn_vip_payment'", LinearLayout.class);
    target.btn_GovVipCitySelect = Utils.findRequiredViewAsType(source, R.id.btn_GovVipCitySelect, "field 'btn_GovVipCitySelect'", LinearLayout.class);
    // The id ch_AutoLevelVip maps to the field chAutoLevelVip. The same id-to-field pattern is
    // used by the next three bindings.
    target.chAutoLevelVip = Utils.findRequiredViewAsType(source, R.id.ch_AutoLevelVip, "field 'chAutoLevelVip'", CheckBox.class);
    target.chAutoPayForParkingPoint = Utils.findRequiredViewAsType(source, R.id.ch_AutoPayForParkingPoint, "field 'chAutoPayForParkingPoint'", CheckBox.class);
    target.linearAutoPayForParkingPoint = Utils.findRequiredViewAsType(source, R.id.linear_AutoPayForParkingPoint, "field 'linearAutoPayForParkingPoint'", LinearLayout.class);
    // A field added to the fragment needs both a lookup here and a matching null assignment in
    // unbind.
    target.linearAutoLevelVip = Utils.findRequiredViewAsType(source, R.id.linear_AutoLevelVip, "field 'linearAutoLevelVip'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifyUserInfoFragment target = this.target;
    // A second unbind finds target already null and throws IllegalStateException, so each binding
    // can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views are released, so this binder stops holding the
    // fragment. The local copy is still used to reach its fields.
    this.target = null;

    // Nulling the fields stops the fragment from keeping the destroyed view hierarchy alive.
    // Fragment code that uses these fields after unbind sees null.
    target.btnLogOut = null;
    target.bnt_DeleteAccount = null;
    target.custom_GamaPay = null;
    target.custom_LINEPay = null;
    target.btn_User_Edit = null;
    target.tv_UserName = null;
    target.tv_user_id = null;
    target.tv_Email = null;
    target.tv_Blank_code = null;
    target.tv_Blank_account = null;
    target.btn_BlankData = null;
    target.btn_SelectCar = null;
    target.tv_plateNo = null;
    target.image_back = null;
    target.txt_showbindingcard = null;
    target.txt_card_date = null;
    target.tv_backdoor = null;
    target.back_door_new_domain = null;
    target.btn_CreditCard = null;
    target.btn_Notification = null;
    target.linear_isAdmin_showNtifi = null;
    target.btn_ElectronicReceipt = null;
    target.tv_ElectronicType = null;
    target.btn_addCard = null;
    target.txt_card_number = null;
    target.tv_versionName = null;
    target.linear_bindLicensePlate = null;
    target.ch_is_allow_24tps_auto_pay = null;
    target.linear_is_allow_24tps_auto_pay = null;
    target.ch_is_auto_pay_gov_parking_fee = null;
    target.tv_VipExpireDateTime = null;
    target.tv_GovVipCitySelect = null;
    target.img_vip_description = null;
    target.btn_vip_payment = null;
    target.btn_GovVipCitySelect = null;
    target.chAutoLevelVip = null;
    target.chAutoPayForParkingPoint = null;
    target.linearAutoPayForParkingPoint = null;
    // The order mirrors the constructor, which makes it easy to check that each bound field is
    // released.
    target.linearAutoLevelVip = null;
  }
}
