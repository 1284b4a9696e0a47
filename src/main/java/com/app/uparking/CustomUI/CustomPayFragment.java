/*
 * Lists the member's saved credit cards and lets the user pick, add or delete one. onCreateView
 * reads the launch arguments and calls init(). init() loads the cards and either builds the list
 * or, when there are none, starts card.io card entry at once. A pick saves the card's last four
 * digits, reports to the CreditCardListener and closes the screen. A scan result or a long-press
 * delete rewrites the whole card list in preferences, in the member info and through MainActivity.
 * The chosen card is shared through UparkingConst.selCreaditCard.
 */
package com.app.uparking.CustomUI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.CALLBACK_LISTENER.CreditCardListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CreditCardObject.CreditCard;
import com.app.uparking.CreditCardObject.CreditCardAdapter_v2;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.card.payment.CardIOActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class CustomPayFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {


    /**
     * Request codes for the card.io entry screen; onActivityResult accepts all three, and only
     * REQUEST_SCAN makes the new card the selected one.
     */
    private static final int REQUEST_SCAN = 100;
    private static final int REQUEST_MEMBERPAID_SCAN = 200;
    private static final int REQUEST_EDITMODE_SCAN = 300;


    private Button btn_CreditCard;
    private RecyclerView recycler_creditcard_list;
    private ImageView image_back;
    private CreditCardListener listener;
    View rootView;
    public CreditCardAdapter_v2 adapterCreditCard;
    public MemberInfo memberInfo;
    public ArrayList<CreditCard> creditCards;
    public SharedPreferences settings;
    /**
     * The arguments bundle, kept so onDestroy() can clear it.
     */
    private Bundle bundle;
    /**
     * Index reported to the listener on back or on a pick; set by a pick and reset to 0 after a
     * delete that leaves cards.
     */
    private int positions = 0;
    /**
     * editMode and bindingCard come from the arguments and are passed back unchanged through
     * onCompeletd().
     */
    boolean editMode = false;
    boolean bindingCard = false;
    private int member_type = 0;
    /**
     * Last four digits of the picked card, also kept in preferences under a key per member id.
     */
    private String last_four_card = "";

    public CustomPayFragment() {
        // Required empty public constructor
    }


    /**
     * Runs from onCreateView and again after each added card; every run rebuilds the adapter from
     * the stored list, so the screen shows what was persisted.
     */
    public void init() {

        memberInfo = UparkingUtil.GetMemberInfo(getActivity());


        creditCards = UparkingUtil.GetCredirCards(getActivity(), memberInfo.getMember_id());


        // No cards yet: a programmatic click on the add button opens card.io right away.
        if (creditCards.size() == 0) {
            btn_CreditCard.performClick();
        } else {
            adapterCreditCard = new CreditCardAdapter_v2(getActivity(), creditCards);
            if (recycler_creditcard_list != null)
                recycler_creditcard_list.setAdapter(adapterCreditCard);

            adapterCreditCard.setOnItemClickListener(new CreditCardAdapter_v2.OnItemClickListener() {
                @Override
                public void onItemClick(int position, boolean isSelected, boolean isLongPress) {
                    // The list is indexed by the same creditCards list the adapter got, so
                    // position maps directly onto it.
                    UparkingConst.selCreaditCard = creditCards.get(position);
                    // Takes the last four characters, so a card number shorter than four would
                    // throw.
                    last_four_card = UparkingConst.selCreaditCard.CreditCardNumber.substring(UparkingConst.selCreaditCard.CreditCardNumber.length() - 4);
                    // commit() writes synchronously, so the digits are stored before the listener
                    // runs and the screen closes.
                    settings.edit().putString("LAST_FOUR_DIGITS_CARD_" + memberInfo.getMember_id(), last_four_card).commit();

                    positions = position;
                    if (listener != null) {
                        listener.onCompeletd(position, editMode, bindingCard);
                    }
                    // The fragment removes itself after every pick.
                    getFragmentManager().popBackStack();
                }

                @Override
                public void onItemLongClick(final int position, boolean isSelected, boolean isLongPress) {
                    // A long press asks for confirmation, and only the positive button deletes;
                    // the other two buttons do nothing.
                    DialogMessage dialogMessage = new DialogMessage((MainActivity) getActivity(), "信用卡刪除", "是否刪除該信用卡？",
                            "刪除", "取消", null, null);
                    dialogMessage.setDialogListener(new DialogListener() {
                        @Override
                        public void onPositiveClick() {
                            removeCreaditCard(position);
                        }

                        @Override
                        public void onNeutralButton() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });

                }
            });
        }
    }

    /**
     * Only a result that carries a card.io scan result is handled; a cancelled entry or any other
     * request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_SCAN || requestCode == REQUEST_MEMBERPAID_SCAN || requestCode == REQUEST_EDITMODE_SCAN)
                && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            ((MainActivity) getActivity()).showProgressDialog();
            io.card.payment.CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

            CreditCard creditCard = new CreditCard();
            creditCard.IsDefault = false;
            creditCard.Title = "";
            creditCard.CreditCardUserName = scanResult.cardholderName;
            creditCard.CreditCardNumber = scanResult.cardNumber;
            creditCard.VerifyCode = scanResult.cvv;
            // Expiry is year then month, and the month is zero-padded when the result is short.
            // Year 2027, month 3 gives "20273" and then "202703"; month 11 gives "202711" and is
            // kept.
            creditCard.ValidDate = String.valueOf(scanResult.expiryYear) + String.valueOf(scanResult.expiryMonth);
            if (creditCard.ValidDate.length() < 6) {
                creditCard.ValidDate = String.valueOf(scanResult.expiryYear) + String.valueOf("0" + scanResult.expiryMonth);
            }


            // Re-reads the stored list instead of using the field, so the duplicate check and the
            // append work on persisted data.
            ArrayList<CreditCard> creditCards = UparkingUtil.GetCredirCards(getActivity(), memberInfo.getMember_id());


            if (requestCode == REQUEST_SCAN) {
                UparkingConst.selCreaditCard = creditCard;
            }

            boolean isExisting = false;

            String creditCardInfo = settings.getString("CREDIT_CARD_DATASET_" + memberInfo.getMember_id(), "");

            for (int r = 0; r < creditCards.size(); r++) {
                // Duplicates are found by exact card number, and a duplicate ends the flow before
                // anything is saved.
                if (creditCards.get(r).CreditCardNumber.equals(scanResult.cardNumber)) {
                    isExisting = true;
                    break;
                }
            }

            if (isExisting) {
                UparkingConst.dialogMessage(getActivity(), "重複新增", "請輸入其他張信用卡", "確定", "", "0");
                ((MainActivity) getActivity()).hideProgressDialog();
                return;
            }


            Gson gson = new Gson();
            // The whole list, new card included, is serialised with Gson and passed through
            // UparkingUtil.EncryptAES before storage.
            creditCards.add(creditCard);


            String creditcards_json = UparkingUtil.EncryptAES(getActivity(), gson.toJson(creditCards));
            // The same string goes to preferences, to the member info and to the server update
            // call, so all three hold the same list.
            settings.edit().putString("CREDIT_CARD_DATASET_" + memberInfo.getMember_id(), creditcards_json).commit();
            memberInfo.setM_credit_card(creditcards_json);
            UparkingUtil.setMemberInfo(getActivity(), memberInfo);

            ((MainActivity) getActivity()).updateMemberInfoCreditCard(memberInfo.getToken(), creditcards_json);

            ((MainActivity) getActivity()).mSnackbarMessage("信用卡資料新增成功");

            // Rebuilds the list so the new card appears; since the list is now non-empty, card
            // entry is not reopened.
            init();


        }

    }

    /**
     * The add button and the back image are the only views registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_AddCreditCard:
                // Card entry is launched only on Jelly Bean or newer; on older versions the click
                // does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    Intent scanIntent = new Intent((MainActivity) getActivity(), CardIOActivity.class);

                    // Edit mode takes priority over member type 1 when the request code is chosen.
                    int ACTIVITY_CODE = REQUEST_SCAN;

                    if (editMode)
                        ACTIVITY_CODE = REQUEST_EDITMODE_SCAN;
                    else if (member_type == 1) {
                        ACTIVITY_CODE = REQUEST_MEMBERPAID_SCAN;
                    }

                    // card.io is set up for manual entry without the camera and requires expiry
                    // and CVV but not cardholder name or postal code.
                    scanIntent.putExtra(CardIOActivity.EXTRA_NO_CAMERA, true);
                    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
                    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
                    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false);
                    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
                    scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true);
                    scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);

                    scanIntent.putExtra(CardIOActivity.EXTRA_LANGUAGE_OR_LOCALE, "zh-Hant_TW");
                    startActivityForResult(scanIntent, ACTIVITY_CODE);

                }

                break;
            // Back reports onFail with the last known position and closes the screen.
            case R.id.image_back:
                if (listener!=null)
                {
                    listener.onFail(positions);
                }
                getFragmentManager().popBackStack();
                break;


        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.credit_card_layout, container, false);
        // Settings must be read before init(), which uses them in its click handlers and in
        // onActivityResult.
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        ((MainActivity) getActivity()).hideToolBar();
        ((MainActivity) getActivity()).hideProgressDialog();

        recycler_creditcard_list = rootView.findViewById(R.id.recycler_creditcard);


        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(getActivity());
        recycler_creditcard_list.setLayoutManager(layoutManager);
        recycler_creditcard_list.setHasFixedSize(true);
        recycler_creditcard_list.setNestedScrollingEnabled(false);


        //        添加信用卡
        btn_CreditCard = rootView.findViewById(R.id.btn_AddCreditCard);
        image_back = rootView.findViewById(R.id.image_back);

        btn_CreditCard.setOnClickListener(this);
        image_back.setOnClickListener(this);


        // The root view takes focus so that onKey receives the hardware back key.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(this);
        rootView.requestFocus();


        // Missing arguments leave the defaults: not edit mode, member type 0, not binding.
        bundle = getArguments();
        if (bundle != null) {
            editMode = bundle.getBoolean("isEditMode", false);
            member_type = bundle.getInt("member_type", 0);
            bindingCard = bundle.getBoolean("isBindingCard", false);
        }

        // init() runs after the views exist, because with no cards it clicks btn_CreditCard.
        init();


        return rootView;

    }


    /**
     * Empties the arguments bundle kept in the field when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bundle != null) {
            bundle.clear();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The back key does the same as the back image and returns true so the event goes no
        // further.
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            if (listener!=null)
            {
                listener.onFail(positions);
            }
            getFragmentManager().popBackStack();
            return true;
        }

        return false;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads the member info from the stored "MemberData" string; when that is missing, "{}" is
     * run through the same encrypt and decrypt steps and gives an empty MemberInfo.
     */
    public void removeCreaditCard(int position) {
        ((MainActivity) getActivity()).showProgressDialog();
        memberInfo = new Gson().fromJson(UparkingUtil.DecryptAES(getActivity(), settings.getString("MemberData", UparkingUtil.EncryptAES(getActivity(), "{}"))), MemberInfo.class);


        Gson gson = new Gson();

        // Falls back to the in-memory digits when no stored value exists.
        last_four_card = settings.getString("LAST_FOUR_DIGITS_CARD_" + memberInfo.getMember_id(), last_four_card);


        Type type = new TypeToken<ArrayList<CreditCard>>() {
        }.getType();
        ArrayList<CreditCard> creditCards = UparkingUtil.GetCredirCards(getActivity(), memberInfo.getMember_id());

        CreditCard selCard = null;

        // Only an in-range position removes a card; the list is still saved either way.
        if (position < creditCards.size()) {

            String removedNumber = creditCards.get(position).CreditCardNumber;
            // If the deleted card was the picked one, its stored last four digits are blanked so
            // it is no longer shown as selected.
            if (removedNumber.substring(removedNumber.length() - 4).equals(last_four_card)) {
                settings.edit().putString("LAST_FOUR_DIGITS_CARD_" + memberInfo.getMember_id(), "").commit();
            }


            creditCards.remove(position);

        }


        // After a delete the first remaining card becomes the selection; when none remain the
        // selection is set to null.
        if (creditCards.size() > 0) {
            positions = 0;
            selCard = creditCards.get(0);

        }
        UparkingConst.selCreaditCard = selCard;


        // Stores the shortened list the same way a new card is stored, so preferences, member info
        // and server stay in step.
        String creditcards_json = UparkingUtil.EncryptAES(getActivity(), gson.toJson(creditCards));
        settings.edit().putString("CREDIT_CARD_DATASET_" + memberInfo.getMember_id(), creditcards_json).commit();
        memberInfo.setM_credit_card(creditcards_json);
        UparkingUtil.setMemberInfo(getActivity(), memberInfo);
        ((MainActivity) getActivity()).updateMemberInfoCreditCard(memberInfo.getToken(), creditcards_json);
        ((MainActivity) getActivity()).mSnackbarMessage("信用卡資料刪除成功");

        // Updates the on-screen list in place instead of calling init(), so an empty list does not
        // reopen card entry.
        adapterCreditCard.removeListItem(position);


    }





    /**
     * The listener is called only when set; picks, back and the back image all check for null.
     */
    public void setListener(CreditCardListener listener)
    {
        this.listener = listener;
    }



}
