/*
 * Shows a member's parking lots and parking spaces on two pager tabs, tab 0 for lots and tab 1 for
 * spaces, and loads each list page by page from ParkingSpaceDetailApi. A search starts from a
 * search button, a clear button, swipe-to-refresh, a tab switch or a 1000 ms pause after typing.
 * Each of these resets currentPage to 1 before calling getPatkingInfoTask. That method sends the
 * request, and its callback either builds a new adapter through initView for page 1 or appends
 * later pages to allParkingSpaceInfo and the existing adapter. Scrolling to the bottom asks for
 * the next page while isLoading is set. The search text is kept in the static
 * UparkingConst.key_word, which the pager restores into the search box and onDestroy resets.
 */
package com.app.uparking.ParkingLotManagement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.uparking.API.ParkingSpaceDetailApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.DialogListener;
import com.app.uparking.CustomUI.DialogMessage;
import com.app.uparking.DAO.MemberInfo;
import com.app.uparking.DAO.MemberUparkingLotsInfoDAO;
import com.app.uparking.DAO.Pkspaces;
import com.app.uparking.MainActivity;
import com.app.uparking.ParkingLotManagement.TabLayout.ParkingSpacePageOne;
import com.app.uparking.R;
import com.app.uparking.UparkingConst;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Casts its activity to MainActivity for the progress dialog, snackbars, toolbar title and
 * fragment navigation, so it only works when hosted by MainActivity.
 */
public class ParkingSpaceFragment extends Fragment {

    private SharedPreferences settings;

    private ExpandableListView mExpandableListView;
    /**
     * Spaces gathered from spaces-tab responses, keeping only those with non-null pkspace_data
     * inside lots with non-null plots_data. The group click handler indexes this list by group
     * position to find the space to open.
     */
    private final List<Pkspaces> pkspaces = new ArrayList<>();
    /**
     * Adapter of the spaces tab, created on each page-1 load and then given later pages through
     * updateList.
     */
    private ParkingSpaceParentLevelAdapter parkingSpaceParentLevelAdapter;
    /**
     * Same role as the spaces adapter, for the lots tab.
     */
    private ParkingLotParentLevelAdapterV2 parkingLotParentLevelAdapterV2;

    //ParkingLot
    private SwipeRefreshLayout laySwipePkLot;
    ImageButton clearSearchButton, searchButton;

    /**
     * Selected tab: 0 is lots and 1 is spaces. It defaults to spaces, can be set by the
     * displayIndex argument and changes on every page selection; the search handlers pass it on to
     * getPatkingInfoTask.
     */
    int tabIndex = 1;
    String logTag = "ParkingSpaceFragment";

    /**
     * When true, getPatkingInfoTask shows the progress dialog and its callback hides it, each only
     * while the fragment is visible. Every search path shown sets it to true before calling.
     */
    boolean showProgressOnLoad = true;
    /**
     * Result of the last page-1 load; later pages add their lot entries to its data list.
     */
    private MemberUparkingLotsInfoDAO allParkingSpaceInfo;

    //Pagination
    private int currentPage = 1;
    /**
     * Page count reported by the last successful response, compared with currentPage to detect the
     * end of the list.
     */
    private int totalPage = 0;
    /**
     * Gate for the next-page request. A successful response sets it, and the scroll listener
     * clears it before sending a request, so one response allows one next-page request. An empty
     * page 1 or an empty page past totalPage also clears it.
     */
    private boolean isLoading;

    //Search
    EditText lotSearchInput, spaceSearchInput;

    //Api
    String token, memberId;

    //顯示訊息用textview
    TextView hintLabel;

    NavigationTabBar tabBar;

    private View inflatedView;

    private String pks_key = "";


    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
        tabBar.performClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        setMenuVisibility(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu so that only menu_main2 is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_main2, menu);
        MenuItem menuItem = menu.findItem(R.id.action_add);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Fragment fm;
                // The add action opens AddParkingLotFragmentV2 with editspace "2" on the spaces
                // tab and "0" on the lots tab; addParkingDialog makes the same choice.
                if (tabIndex == 1) {
                    fm = new AddParkingLotFragmentV2();
                    Bundle bundle = new Bundle();
                    bundle.putString("editspace","2");
                    fm.setArguments(bundle);
                } else if (tabIndex == 0) {
                    fm = new AddParkingLotFragmentV2();
                    Bundle bundle = new Bundle();
                    bundle.putString("editspace","0");
                    fm.setArguments(bundle);
                } else
                    return true;
                ((MainActivity) getActivity()).addFragment(fm);
                return true;
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.parkinglot_layout, null);
        inflatedView = view;
        Bundle bundle = getArguments();

        if (bundle != null) {
            // displayIndex picks the starting tab. After the arguments are cleared, a later
            // onCreateView on this instance finds no key and falls back to tab 1.
            tabIndex = bundle.getInt("displayIndex", 1);
            getArguments().clear();
        }

        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);

        final MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());

        ((MainActivity) getActivity()).showToolBar();

        // Cached token and member id; getPatkingInfoTask reads both again before every request.
        token = memberInfo.getToken();
        memberId = memberInfo.getMember_id();

        // Members whose level is "100" get no options menu and therefore no add action; all other
        // levels get it.
        if (memberInfo.getLevel().equals("100")) {
            setHasOptionsMenu(false);
            setMenuVisibility(false);
        } else {
            setHasOptionsMenu(true);
            setMenuVisibility(true);
        }

        hintLabel = view.findViewById(R.id.lblPklHint);
        // The hint stays hidden until a response or initView decides to show it.
        hintLabel.setVisibility(View.GONE);
        hideSoftKeyboard();
        // The first data load is not started here; it happens when the pager instantiates the page
        // that matches tabIndex.
        initTab(view);

        return view;
    }

    /**
     * Debounce. beforeTextChanged cancels the pending search and onTextChanged posts a new one, so
     * a search runs only 1000 ms after the last edit. Unlike the lot watcher, this one also stores
     * the text in UparkingConst.key_word. A search still waiting when the fragment has left its
     * activity is dropped.
     */
    private TextWatcher textPksWatcher = new TextWatcher() {
        private final long DELAY = 1000; // milliseconds
        Runnable pendingTask;
        final Handler handler = new Handler();

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            handler.removeCallbacks(pendingTask);
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {

            pendingTask = new Runnable() {
                @Override
                public void run() {
                    // The fragment may have left its activity during the delay, and without an
                    // activity no request can be built.
                    if (getActivity() == null)
                        return;
                    UparkingConst.key_word = String.valueOf(s);
                    showProgressOnLoad = true;
                    currentPage = 1;
                    // Reads the tabIndex field when the task runs, so text typed just before a tab
                    // switch is searched on the newly selected tab.
                    getPatkingInfoTask(tabIndex, spaceSearchInput.getText().toString(), currentPage);
                }
            };
            handler.postDelayed(pendingTask, DELAY);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };


    /**
     * Debounce for the lots search box, using the same 1000 ms scheme as textPksWatcher. Unlike
     * that watcher, it leaves UparkingConst.key_word unchanged, so on this tab only the search and
     * clear buttons update the stored keyword.
     */
    private TextWatcher textPlotWatcher = new TextWatcher() {
        private final long DELAY = 1000; // milliseconds
        Runnable pendingTask;
        final Handler handler = new Handler();

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            handler.removeCallbacks(pendingTask);
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {

            pendingTask = new Runnable() {
                @Override
                public void run() {
                    // Same guard as in the spaces watcher: a task that fires after the fragment
                    // has left its activity is dropped.
                    if (getActivity() == null)
                        return;
                    showProgressOnLoad = true;
                    currentPage = 1;
                    getPatkingInfoTask(tabIndex, lotSearchInput.getText().toString(), currentPage);
                }
            };
            handler.postDelayed(pendingTask, DELAY);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };


    /**
     * Wires a two-page ViewPager to the NavigationTabBar. Both pages inflate the same
     * parkinglot_management layout and are told apart only by position. The same view ids
     * therefore bind to the lots fields on page 0 and to the spaces fields on page 1.
     */
    public void initTab(View view) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_horizontal_ntb);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Two pages are fixed: position 0 is lots and any other position is spaces.
                return 2;
            }

            @Override
            public boolean isViewFromObject(final View view, final Object object) {
                // instantiateItem returns the page view itself, so each view serves as its own
                // key.
                return view.equals(object);
            }

            @Override
            public void destroyItem(final View container, final int position, final Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(final ViewGroup container, final int position) {
                final View view = LayoutInflater.from(getActivity().getBaseContext())
                        .inflate(R.layout.parkinglot_management, null, false);
                if (position == 0) {
                    // clearSearchButton and searchButton are shared fields and end up holding the
                    // buttons of whichever page was built last. Listeners are attached right away,
                    // so each button keeps the handler of its own page.
                    lotSearchInput = view.findViewById(R.id.places_autocomplete);
                    clearSearchButton = view.findViewById(R.id.btnClearSearchText);
                    searchButton = view.findViewById(R.id.btnSearchRec);
                    laySwipePkLot = view.findViewById(R.id.laySwipe);
                    // The single refreshListener serves both pages and picks the input to search
                    // by tabIndex.
                    laySwipePkLot.setOnRefreshListener(refreshListener);
                    container.addView(view);

                    clearSearchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting the text also fires textPlotWatcher, which can post a
                            // further search 1000 ms later.
                            lotSearchInput.setText("");
                            UparkingConst.key_word = "";
                            currentPage = 1;
                            showProgressOnLoad = true;
                            getPatkingInfoTask(tabIndex, lotSearchInput.getText().toString(), currentPage);
                        }
                    });

                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgressOnLoad = true;
                            String key_word = lotSearchInput.getText().toString();
                            // Storing the keyword lets it be restored into this box when the pager
                            // builds this page again.
                            UparkingConst.key_word = key_word;
                            currentPage = 1;
                            getPatkingInfoTask(tabIndex, key_word, currentPage);
                        }
                    });

                    lotSearchInput.addTextChangedListener(textPlotWatcher);

                    // On creation only the page of the selected tab loads data. The other page
                    // loads when onPageSelected runs for it.
                    if (tabIndex == position) {
                        currentPage = 1;
                        if (!UparkingConst.key_word.equals("")) {
                            // Restores the stored search. Because the watcher was attached above,
                            // this setText also posts a second search for the same text 1000 ms
                            // later.
                            lotSearchInput.setText(UparkingConst.key_word);
                            getPatkingInfoTask(tabIndex, UparkingConst.key_word, currentPage);
                        } else {
                            getPatkingInfoTask(tabIndex, "", currentPage);
                        }

                    }
                } else {
                    // Page 1 does for spaces what page 0 does for lots, using its own swipe layout
                    // laySwipe and textPksWatcher.
                    spaceSearchInput = view.findViewById(R.id.places_autocomplete);
                    clearSearchButton = view.findViewById(R.id.btnClearSearchText);
                    searchButton = view.findViewById(R.id.btnSearchRec);
                    laySwipe = view.findViewById(R.id.laySwipe);
                    laySwipe.setOnRefreshListener(refreshListener);
                    container.addView(view);

                    clearSearchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgressOnLoad = true;
                            spaceSearchInput.setText("");
                            UparkingConst.key_word = "";
                            currentPage = 1;
                            getPatkingInfoTask(tabIndex, spaceSearchInput.getText().toString(), currentPage);
                        }
                    });

                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgressOnLoad = true;
                            String key_word = spaceSearchInput.getText().toString();
                            UparkingConst.key_word = key_word;
                            currentPage = 1;
                            getPatkingInfoTask(tabIndex, key_word, currentPage);
                        }
                    });

                    spaceSearchInput.addTextChangedListener(textPksWatcher);

                    if (tabIndex == position) {
                        currentPage = 1;
                        if (!UparkingConst.key_word.equals("")) {
                            spaceSearchInput.setText(UparkingConst.key_word);
                            getPatkingInfoTask(tabIndex, UparkingConst.key_word, currentPage);
                        } else {
                            getPatkingInfoTask(tabIndex, "", currentPage);
                        }
                    }
                }
                return view;
            }
        });

        final String[] colors = getActivity().getResources().getStringArray(R.array.default_preview);

        // Models are added in pager order: the first model is page 0 (lots) and the second is page
        // 1 (spaces).
        tabBar = (NavigationTabBar) view.findViewById(R.id.ntb_horizontal);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.btn_06_21),
                        getResources().getColor(R.color.new_theme_background_color)
                ).title("停車場")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.btn_06_10),
                        getResources().getColor(R.color.new_theme_background_color)
                ).title("車位")
                        .build()
        );

        tabBar.setModels(models);
        // Links the bar to the pager and selects tabIndex. The page-change listener is set further
        // down, so it does not see this first selection.
        tabBar.setViewPager(viewPager, tabIndex);

        tabBar.setBehaviorEnabled(true);

        tabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
            @Override
            public void onStartTabSelected(final NavigationTabBar.Model model, final int index) {
            }

            @Override
            public void onEndTabSelected(final NavigationTabBar.Model model, final int index) {
                // Hides the badge of the tab that has just been selected.
                model.hideBadge();
            }
        });


        tabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // A tab switch drops any search: both inputs are emptied and page 1 is loaded with
                // an empty keyword. Both inputs are dereferenced here, so both pages must already
                // have been instantiated.
                showProgressOnLoad = true;
                tabIndex = page;
                lotSearchInput.setText("");
                spaceSearchInput.setText("");
                currentPage = 1;
                getPatkingInfoTask(tabIndex, "", currentPage);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });


    }


    /**
     * Page size sent with every request.
     */
    private static int MAX_COUNT = 20;

    /**
     * Requests one page of lots (tabIndex 0) or spaces (any other value) filtered by key_word and
     * handles the reply in the callback. In this method tabIndex and key_word are the parameters,
     * fixed at call time. The callback reads the fields currentPage, isLoading and
     * showProgressOnLoad as they stand when the reply arrives.
     */
    public void getPatkingInfoTask(final int tabIndex, final String key_word, final int page) {

        if (showProgressOnLoad && isVisible())
            ((MainActivity) getActivity()).showProgressDialog();

        // Token and member id are read again for each request instead of relying on the values
        // cached in onCreateView.
        settings = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);

        final MemberInfo memberInfo = UparkingUtil.GetMemberInfo(getActivity());

        token = memberInfo.getToken();
        memberId = memberInfo.getMember_id();

        // Tells the API which list to return: tabIndex 0 gives "1" (lots), and tabIndex 1 gives
        // "0" (spaces).
        String plots_flag = tabIndex == 0 ? "1" : "0";

        // This list is emptied before every page-1 request, so it holds the spaces of every page
        // loaded since, in the order of the space list's groups.
        if (page == 1 && pkspaces.size() > 0)
            pkspaces.clear();

        ParkingSpaceDetailApi api = new ParkingSpaceDetailApi(getActivity());
        api.setApiReponseListener(new ApiResponseListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                if (showProgressOnLoad && isVisible())
                    ((MainActivity) getActivity()).hideProgressDialog();

                try {
                    responded = true;
                    // A result of "1" means success. "0" carries a title and description that are
                    // shown in a snackbar. Any other value is checked for a system code.
                    if (jsonObject.getString("result").equals("1")) {

                        Gson gson = new Gson();


                        MemberUparkingLotsInfoDAO memberUparkingLotsInfoDAO = gson.fromJson(jsonObject.toString(), MemberUparkingLotsInfoDAO.class);
                        totalPage = memberUparkingLotsInfoDAO.getTotal_page();

                        // Re-enables paging for the scroll listener; the two empty-page branches
                        // below disable it again.
                        isLoading = true;
                        // Example: an empty page 1 with key_word "" shows the add dialog and the
                        // empty hint, while an empty page 1 with a keyword shows only the hint. An
                        // empty later page with currentPage above totalPage shows the end-of-list
                        // snackbar.
                        if (currentPage == 1 && memberUparkingLotsInfoDAO.getData().size() == 0) {
                            isLoading = false;
                            if (tabIndex == 1 && key_word.equals(""))
                                addParkingDialog("", "您還未擁有自己的車位，趕快新增一個吧");
                            else if (tabIndex == 0 && key_word.equals(""))
                                addParkingDialog("", "您還未擁有自己的停車場，趕快新增一個吧");

                            if (tabIndex == 1)
                                hintLabel.setText("搜尋不到車位");
                            else if (tabIndex == 0)
                                hintLabel.setText("搜尋不到停車場");

                            hintLabel.setVisibility(View.VISIBLE);
                        } else if (currentPage > totalPage && memberUparkingLotsInfoDAO.getData().size() == 0) {
                            isLoading = false;
                            if (isVisible())
                                ((MainActivity) getActivity()).mSnackbarMessage("已經到底了");
                        } else
                            hintLabel.setVisibility(View.GONE);

                        // On the spaces tab, each returned space that has pkspace_data is also
                        // appended to pkspaces for the group click handler.
                        if (tabIndex == 1) {
                            for (int i = 0; i < memberUparkingLotsInfoDAO.getData().size(); i++) {
                                if (memberUparkingLotsInfoDAO.getData().get(i).getPlots_data() != null) {
                                    for (int j = 0; j < memberUparkingLotsInfoDAO.getData().get(i).getPlots_data().getPkspaces().size(); j++) {
                                        if (memberUparkingLotsInfoDAO.getData().get(i).getPlots_data().getPkspaces().get(j).getPkspace_data() != null) {
                                            try {
                                                pkspaces.add(memberUparkingLotsInfoDAO.getData().get(i).getPlots_data().getPkspaces().get(j));
                                            } catch (Exception e) {
                                                e.getMessage().toString();
                                            }
                                        }
                                    }
                                }
                            }
                            // Page 1 builds a new adapter through initView and replaces the stored
                            // result. Later pages drop their deleted schedules, append to
                            // allParkingSpaceInfo and pass only the new page's data to updateList.
                            if (currentPage == 1) {
                                allParkingSpaceInfo = memberUparkingLotsInfoDAO;
                                // The tab's own swipe layout is passed so that initView finds the
                                // list views inside that page.
                                initView(laySwipe, allParkingSpaceInfo, tabIndex, totalPage, key_word);
                            } else {
                                ParkingSpacePageOne.removeDeletedSchedules(memberUparkingLotsInfoDAO);
                                allParkingSpaceInfo.getData().addAll(memberUparkingLotsInfoDAO.getData());
                                parkingSpaceParentLevelAdapter.updateList(memberUparkingLotsInfoDAO);
                            }
                        } else {
                            if (currentPage == 1) {
                                allParkingSpaceInfo = memberUparkingLotsInfoDAO;
                                // The lots page's swipe layout laySwipePkLot is passed, and
                                // initView builds the lots adapter for it.
                                initView(laySwipePkLot, allParkingSpaceInfo, tabIndex, totalPage, key_word);
                            } else {
                                ParkingSpacePageOne.removeDeletedSchedules(memberUparkingLotsInfoDAO);
                                allParkingSpaceInfo.getData().addAll(memberUparkingLotsInfoDAO.getData());
                                parkingLotParentLevelAdapterV2.updateList(memberUparkingLotsInfoDAO);
                            }
                        }


                    } else {
                        if (jsonObject.getString("result").equals("0")) {
                            if (getActivity() != null && isVisible())
                                ((MainActivity) getActivity()).mSnackbarMessage(jsonObject.getString("title") + "," + jsonObject.getString("description"));
                        } else {
                            // Only this system code is passed on to MainActivity.errorHandler;
                            // other failure codes get no handling here.
                            if (jsonObject.getString("systemCode") != null && jsonObject.getString("systemCode").equals("SCID0000000009") && isVisible()) {
                                ((MainActivity) getActivity()).errorHandler("SCID0000000009");
                            }
                        }

                    }
                } catch (JSONException e) {
                    // A reply that lacks an expected key ends handling here. The progress dialog
                    // was already hidden before the try block.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // On an error only the progress dialog is hidden. isLoading stays false, as the
                // scroll request left it, so further scrolling sends nothing until another search
                // succeeds.
                if (showProgressOnLoad && isVisible())
                    ((MainActivity) getActivity()).hideProgressDialog();
            }
        });

        String region = "0", city = "0";

        api.execute(token, memberId, plots_flag, key_word, page, MAX_COUNT, city, region);

    }


    /**
     * Offers to add a first lot or space after a page-1 search with no keyword comes back empty.
     * The positive button opens the same AddParkingLotFragmentV2 screen as the menu's add action,
     * chosen by tabIndex at click time.
     */
    public void addParkingDialog(String title, String message) {

        new DialogMessage((MainActivity) getActivity(), title, message, "前往新增", "取消", null, null)
                .setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        Fragment fm;
                        if (tabIndex == 1) {
                            fm =new AddParkingLotFragmentV2();
                            Bundle bundle = new Bundle();
                            bundle.putString("editspace","2");
                            fm.setArguments(bundle);
                        } else if (tabIndex == 0) {
                            fm =new AddParkingLotFragmentV2();
                            Bundle bundle = new Bundle();
                            bundle.putString("editspace","0");
                            fm.setArguments(bundle);
                        } else
                            return;
                        ((MainActivity) getActivity()).addFragment(fm);
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onNeutralButton() {

                    }
                });
    }

    /**
     * Builds the list for a page-1 result. It sets the hint text and toolbar title for the tab,
     * shows the expandable list in place of the recycler list inside the given page, installs a
     * new adapter, and hooks up paging and group clicks. The whole body runs in a try block whose
     * catch does nothing, so a failure part way stops the rest of the setup without any message.
     */
    private void initView(View view, MemberUparkingLotsInfoDAO memberUparkingLotsInfoDAO, final int tab, int page, final String key_word) {

        try {
            // The hint text is chosen here for the keyword and no-keyword cases. It is only made
            // visible below, when some lot lacks plots_data or pkspaces.
            if (tab == 0) {
                if (!key_word.equals(""))
                    hintLabel.setText("搜尋不到停車場");
                else
                    hintLabel.setText("先建立停車場\n即可開通車位");
                ((MainActivity) getActivity()).updateToolBarTitle("車位共享-停車場");
            } else {
                if (!key_word.equals(""))
                    hintLabel.setText("搜尋不到車位");
                else
                    hintLabel.setText("開通您的車位\n即可增加收入");
                int spaces = Integer.parseInt(allParkingSpaceInfo.getPkspaces_cnt());
                ((MainActivity) getActivity()).updateToolBarTitle("車位共享-車位");
            }

            mExpandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView_Parent);

            ((RecyclerView) view.findViewById(R.id.recycler_list)).setVisibility(View.GONE);
            mExpandableListView.setVisibility(View.VISIBLE);

            if (mExpandableListView != null) {

                // Deleted schedules are removed before the adapter sees the data, as
                // getPatkingInfoTask also does for later pages.
                ParkingSpacePageOne.removeDeletedSchedules(memberUparkingLotsInfoDAO);
                for (int i = 0; i < memberUparkingLotsInfoDAO.getData().size(); i++) {
                    if (memberUparkingLotsInfoDAO.getData().get(i).getPlots_data() == null || memberUparkingLotsInfoDAO.getData().get(i).getPlots_data().getPkspaces() == null) {
                        hintLabel.setVisibility(View.VISIBLE);
                    }
                }

                // Each adapter receives this fragment and the token along with the data.
                if (tab == 1) {
                    parkingSpaceParentLevelAdapter = new ParkingSpaceParentLevelAdapter(getActivity(), memberUparkingLotsInfoDAO, this, token);
                    mExpandableListView.setAdapter(parkingSpaceParentLevelAdapter);
                } else {
                    parkingLotParentLevelAdapterV2 = new ParkingLotParentLevelAdapterV2(getActivity(), memberUparkingLotsInfoDAO, this, token);
                    mExpandableListView.setAdapter(parkingLotParentLevelAdapterV2);
                }


                // Paging is triggered by scroll state changes. When the list cannot scroll further
                // down and isLoading is set, currentPage goes up by one and the next page is
                // requested with the keyword of this page-1 load. Clearing isLoading first keeps
                // repeated scroll events from requesting the same page twice.
                mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (!mExpandableListView.canScrollVertically(1)) {
                            if (isLoading) {
                                currentPage += 1;
                                isLoading = false;
                                getPatkingInfoTask(tabIndex, key_word, currentPage);
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }

                });

            }

            mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

                    // Only the spaces tab opens schedules. A group whose space has a schedule
                    // count above zero opens ScheduleFragment with that space's m_pk_id.
                    // groupPosition indexes pkspaces directly, so pkspaces must hold one entry per
                    // list group, in the same order.
                    if (tab == 1 && pkspaces.size() != 0) {
                        if (Integer.valueOf(pkspaces.get(groupPosition).getPkspace_data().getSchedule_cnt()) > 0) {

                            //If schedule_cnt > 0， have schedule data
                            Fragment fm = new ScheduleFragment();
                            Bundle bundle = new Bundle();
                            Gson gson = new Gson();
                            bundle.putString("space_id", pkspaces.get(groupPosition).getPkspace_data().getM_pk_id());
                            fm.setArguments(bundle);
                            ((MainActivity) getActivity()).addFragment(fm);
                        }
                    }
                    // Returning false lets the list still expand or collapse the clicked group.
                    return false;
                }
            });

        } catch (Exception e) {
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the stored keyword means the next instance starts without a restored search.
        pkspaces.clear();
        ((MainActivity) getActivity()).hideProgressDialog();
        UparkingConst.key_word = "";
    }

    /**
     * Set whenever a reply reaches onCompleted.
     */
    boolean responded;


    //Tabview,SwipeRefreshLayout
    private SwipeRefreshLayout laySwipe;

    /**
     * Shared by both tabs' swipe layouts. The spinner is stopped at once and the load is shown by
     * the progress dialog instead. The current tab's search text is then searched again from page
     * 1.
     */
    protected SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            currentPage = 1;
            showProgressOnLoad = true;
            stopRefresh(tabIndex);
            EditText input;
            if (tabIndex == 0)
                input = lotSearchInput;
            else
                input = spaceSearchInput;

            getPatkingInfoTask(tabIndex, input.getText().toString(), currentPage);
        }

    };


    /**
     * tabType 1 stops the spaces page's spinner; any other value stops the lots page's spinner.
     */
    public void stopRefresh(int tabType) {
        if (tabType == 1) {
            laySwipe.setRefreshing(false);
        } else {
            laySwipePkLot.setRefreshing(false);
        }
    }


    //Hide softkeyboard
    public void hideSoftKeyboard() {

        // The keyboard is closed through the focused view's window token, so with no focused view
        // nothing is hidden.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

    }


    //Show softkeyboard
    public void showSoftKeyboard(View view) {

        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Focus is requested first so that the input method has a target view.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

}
