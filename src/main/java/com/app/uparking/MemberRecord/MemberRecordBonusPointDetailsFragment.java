/*
 * Shows the details of one bonus-point record on a full screen. onCreateView inflates the layout
 * and uses Gson to read the record from the "bonusPoint_data" argument as JSON. It then hides the
 * MainActivity toolbar and builds the RecyclerView with MemberRecordBonusPointDetailsAdapter.
 * onDestroy shows the toolbar again, and the back image pops the fragment back stack.
 */
package com.app.uparking.MemberRecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.DAO.BonusPoint_data;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.google.gson.Gson;

public class MemberRecordBonusPointDetailsFragment extends Fragment implements View.OnClickListener {

  private BonusPoint_data bonusPoint_data;
  private ImageView image_back;
  private RecyclerView recyclerView;
  private View inflatedView;

  private void initView(BonusPoint_data bonusPoint_data) {
    image_back = (ImageView) inflatedView.findViewById(R.id.image_back);
    image_back.setOnClickListener(this);
    recyclerView = (RecyclerView) inflatedView.findViewById(R.id.recycler_paid_details);
    recyclerView.setHasFixedSize(true);
    // Overriding generateDefaultLayoutParams gives rows inflated without a parent the full width
    // and a wrapped height, in place of the framework default.
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
      @Override
      public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
      }
    };
    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
    // Draws a divider between the vertical rows.
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    recyclerView.setLayoutManager(linearLayoutManager);
    MemberRecordBonusPointDetailsAdapter memberRecordBonusPointDetailsAdapter = new MemberRecordBonusPointDetailsAdapter(bonusPoint_data, getActivity());
    recyclerView.setAdapter(memberRecordBonusPointDetailsAdapter);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
  }


  @Override
  public void onClick(View view) {
    // Pops only when the back stack has an entry, so tapping back on a fragment added without one
    // does nothing.
    if (view.getId() == R.id.image_back) {
      if (getFragmentManager().getBackStackEntryCount() > 0)
        getFragmentManager().popBackStack();
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    inflatedView = inflater.inflate(R.layout.memberpaid_layout, null);

    Bundle bundle = getArguments();
    // The arguments must carry the record as JSON under this key. The adapter built in initView
    // reads the record's details list in its constructor.
    if (bundle != null) {
      bonusPoint_data = new Gson().fromJson(bundle.getString("bonusPoint_data"), BonusPoint_data.class);
    }

    inflatedView.setFocusable(true);
    inflatedView.setFocusableInTouchMode(true);

    ((MainActivity) MemberRecordBonusPointDetailsFragment.this.getActivity()).hideToolBar();

    // initView runs after inflatedView is assigned, because it looks up its views through that
    // field.
    initView(bonusPoint_data);

    return inflatedView;
  }

  /**
   * Restores the toolbar hidden in onCreateView. Both casts assume the host activity is
   * MainActivity.
   */
  @Override
  public void onDestroy() {
    ((MainActivity) MemberRecordBonusPointDetailsFragment.this.getActivity()).showToolBar();
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
