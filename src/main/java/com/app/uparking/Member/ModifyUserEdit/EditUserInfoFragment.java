package com.app.uparking.Member.ModifyUserEdit;

import android.view.View;

import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.R;

/**
 * The whole profile form that the member page opens: EditUserInfoFragment2, which shows the one
 * row named by its "editType" argument, here with every row shown (the address row with its city
 * data) and all of them saved together.
 */
public class EditUserInfoFragment extends EditUserInfoFragment2 {

    @Override
    public void initUIData(MemberInfo memberInfo, String Type) {
        super.initUIData(memberInfo, "Address");
        for (int id : new int[]{R.id.linear_FirstName, R.id.linear_LastName, R.id.linear_Sex, R.id.linear_Email,
                R.id.linear_Social_security_numbers, R.id.linear_Birthday}) {
            rootView.findViewById(id).setVisibility(View.VISIBLE);
        }
    }
}
