/*
 * Runs a parking search screen that combines a local SQLite search history, voice input and a
 * remote keyword search whose results fill three lists. Typing filters the history at once through
 * queryData and, after two seconds without further edits, saves the term and calls
 * getSearchAddress. A history tap or the keyboard search action cancels that pending run and
 * searches immediately. Responses are parsed into MyData and shown as address, parking lot and
 * store lists. Tapping a result reports its coordinates to the listener and logs the address
 * through InsertDashboardApi, whose response then pops this screen.
 */
package com.app.uparking.GoogleSearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.uparking.API.GovGpsSearchApi;
import com.app.uparking.API.InsertDashboardApi;
import com.app.uparking.CALLBACK_LISTENER.ApiResponseListener;
import com.app.uparking.CALLBACK_LISTENER.GoogleMapSearchListener;
import com.app.uparking.GoogleSearch.Data.MyData;
import com.app.uparking.GoogleSearch.SearchView.RecordSQLiteOpenHelper;
import com.app.uparking.GoogleSearch.SearchView.SearchListView;
import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.Util.UparkingUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnEditorActionListener so setEditTextInhibitInputSpeChat can register this fragment
 * for the keyboard's action button on the search box.
 */
public class SearchViewFragment extends Fragment implements TextView.OnEditorActionListener
{
    private View inflatedView;
    private RecyclerView recycler_google_address;
    private RecyclerView recycler_s4c_parking_lot;
    private RecyclerView recycler_s4c_store;
    /**
     * When true, getSearchAddress fills only the address list and leaves the parking lot and store
     * lists as they were.
     */
    private boolean is_addParking = false;
    /**
     * Read once in onCreateView and sent with every search and dashboard request.
     */
    private String token = "";
    /**
     * Kept as strings and passed unchanged to the search API; they are "" when the keys are
     * missing and null when no arguments bundle was given.
     */
    private String latitude, longitude;
    /**
     * A non-empty value is placed in the search box on creation, which starts the same delayed
     * search as typing.
     */
    private String voicString;
    /**
     * Holds the arguments bundle so onDestroy can clear it.
     */
    private Bundle bundle = null;
    //////搜尋紀錄////////////////////////
    private EditText et_SearchParking;
    private ImageButton btn_backpress;
    private ImageButton btnClearSearchText;
    private ImageButton btnVoiceRec;
    private TextView tv_search_record, tv_search_response, tv_clear;
    /**
     * Identifies the voice recognition result in onActivityResult.
     */
    private static final int REQUEST_CODE = 1234;
    /**
     * The current history adapter; queryData replaces it with a new SimpleCursorAdapter on every
     * call.
     */
    private BaseAdapter adapter;
    private RecordSQLiteOpenHelper helper;
    /**
     * Used only by insertData and deleteData, and closed after each write.
     */
    private SQLiteDatabase db;
    private SearchListView listView;
    //////搜尋紀錄/////////////////////////
    private final Handler handler = new Handler();
    /**
     * The one pending delayed search. beforeTextChanged removes it before each edit, so typing
     * "abc" quickly leaves only the run posted after "c", firing 2000 ms later.
     */
    private Runnable runnable;
    /**
     * Receives the chosen result; it may be null, so every call site checks it first.
     */
    private GoogleMapSearchListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        ((MainActivity) getActivity()).hideToolBar();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root view gets no layout params from the container.
        inflatedView = inflater.inflate(R.layout.search_view_laytout, null);

        bundle = getArguments();
        if (bundle != null)
        {
            // Each value falls back to a default when its key is absent from the arguments.
            latitude = getArguments().getString("latitude", "");
            longitude = getArguments().getString("longitude", "");
            voicString = getArguments().getString("voicString", "");
            is_addParking = getArguments().getBoolean("is_addParking", false);
        }


        token = UparkingUtil.GetMemberInfo(getActivity()).getToken();


        recycler_google_address = inflatedView.findViewById(R.id.recycler_google_address);
        recycler_s4c_parking_lot = inflatedView.findViewById(R.id.recycler_s4c_parking_lot);
        recycler_s4c_store = inflatedView.findViewById(R.id.recycler_s4c_store);
        listView = inflatedView.findViewById(R.id.listView);


        //初始化RecyclerView
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Each list gets its own LinearLayoutManager because one instance can be attached to only
        // one RecyclerView; nested scrolling is turned off for all three.
        recycler_google_address.setLayoutManager(llm);
        recycler_google_address.setHasFixedSize(true);
        recycler_google_address.setNestedScrollingEnabled(false);


        LinearLayoutManager llm2 = new LinearLayoutManager(getActivity());
        recycler_s4c_parking_lot.setLayoutManager(llm2);
        recycler_s4c_parking_lot.setHasFixedSize(true);
        recycler_s4c_parking_lot.setNestedScrollingEnabled(false);

        LinearLayoutManager llm3 = new LinearLayoutManager(getActivity());
        recycler_s4c_store.setLayoutManager(llm3);
        recycler_s4c_store.setHasFixedSize(true);
        recycler_s4c_store.setNestedScrollingEnabled(false);

        //////搜尋紀錄////////////////////////
        et_SearchParking = inflatedView.findViewById(R.id.et_SearchParking);
        // Installs the input filter, text watcher, editor listener and focus. It must run before
        // the voice text is set below, or that text would not trigger a search.
        setEditTextInhibitInputSpeChat(et_SearchParking);

        btn_backpress = inflatedView.findViewById(R.id.btn_backpress);
        btnClearSearchText = inflatedView.findViewById(R.id.btnClearSearchText);
        btnVoiceRec = inflatedView.findViewById(R.id.btnVoiceRec);
        tv_search_record = inflatedView.findViewById(R.id.tv_search_record);
        tv_search_response = inflatedView.findViewById(R.id.tv_search_response);
        tv_clear = inflatedView.findViewById(R.id.tv_clear);

        // 建立RecordSQLiteOpenHelper辅助对象
        helper = new RecordSQLiteOpenHelper(getActivity());

        //並且更新查詢搜尋紀錄
        queryData("");


        // setText passes through the input filter and the watcher. Preset text containing any
        // blocked symbol is dropped entirely; otherwise the history is filtered and a delayed
        // search is scheduled. With no preset text, the soft keyboard is toggled instead.
        if (voicString != null && !voicString.equals(""))
        {
            et_SearchParking.setText(voicString);
        }
        else
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        btn_backpress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves the search screen by popping this fragment off the back stack.
                getFragmentManager().popBackStack();
            }
        });

        btnClearSearchText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the text also fires the watcher, whose empty-text branch empties the
                // three result lists and hides the clear button.
                queryData("");
                et_SearchParking.setText("");

            }
        });

        btnVoiceRec.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startVoiceRecognitionActivity();
            }
        });

        // Deletes every stored history row, then reloads so the history header and clear link are
        // hidden.
        tv_clear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //删除所有搜尋紀錄
                deleteData();

                //並且更新查詢搜尋紀錄
                queryData("");
            }
        });

        //為列表控制項顯示選項設定監聽器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The history header is shown again before the chosen term is searched.
                tv_search_record.setVisibility(View.VISIBLE);
                // 獲取游標當前指向的資料表資料
                TextView tv = view.findViewById(android.R.id.text1);
                // Reads the row's text1 view, which the cursor adapter binds to the name column.
                String name = tv.getText().toString();
                // setText makes the watcher post a delayed search. It is removed just below, so
                // only the immediate search runs.
                et_SearchParking.setText(name);

                if (handler != null && runnable != null)
                    handler.removeCallbacks(runnable);

                getSearchAddress(token, et_SearchParking.getText().toString().trim(), latitude, longitude);
            }
        });

        et_SearchParking.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // On Enter key-down the term is saved to history if it is new, and the list is
                // refreshed. Returning false leaves the event unconsumed, so other handling still
                // sees it.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (!hasData(et_SearchParking.getText().toString().trim()))
                    {
                        insertData(et_SearchParking.getText().toString().trim());
                        queryData("");
                    }
                }
                return false;
            }
        });


        return inflatedView;
    }

    /**
     * Returns true when at least one history row has exactly this name. The cursor is closed
     * before returning.
     */
    private boolean hasData(String tempName)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        // 如果存在返回true
        Cursor cursor = db.rawQuery("select id as _id,name from records where name =?", new String[]{tempName});
        boolean exists = cursor.moveToNext();
        cursor.close();
        return exists;
    }

    /**
     * Adds one history row with a bound parameter and closes the writable database afterwards.
     */
    private void insertData(String name)
    {
        db = helper.getWritableDatabase();
        db.execSQL("insert into records(name) values(?)", new Object[]{name});
        db.close();
    }

    // 複合查詢紀錄
    private void queryData(String tempName)
    {
        // Wraps the term in % so an empty term matches every row, then keeps the five highest ids.
        // Example: with rows "Taipei 101", "Taipei Main" and "Keelung", the term "Tai" lists the
        // first two. An underscore in the term acts as a single-character wildcard.
        String sql = "select id as _id,name from records" + " where name like ?" + " order by id desc LIMIT 5";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + tempName + "%"});
        // changeCursor(null) closes the previous adapter's cursor before it is replaced, so old
        // cursors are released.
        if (adapter != null)
            ((SimpleCursorAdapter) adapter).changeCursor(null);
        // 創建adapter對象
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.search_list_item, cursor, new String[]{"name"}, new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // 為ListView選項設定adapter
        listView.setAdapter((SimpleCursorAdapter) adapter);
        // Notifies the new adapter that its data set changed right after it is attached.
        adapter.notifyDataSetChanged();

        // The first two branches do the same thing, so visibility depends only on whether any
        // history row matched.
        if (tempName.equals("") && cursor.getCount() != 0)
        {
            // 顯示"清除歷史"的清單項目
            tv_search_record.setVisibility(View.VISIBLE);
            tv_clear.setVisibility(View.VISIBLE);
        }
        else if (!tempName.equals("") && cursor.getCount() != 0)
        {
            // 顯示"清除歷史"的清單項目
            tv_search_record.setVisibility(View.VISIBLE);
            tv_clear.setVisibility(View.VISIBLE);
        }
        else
        {
            // 隱藏"清除歷史"的清單項目
            tv_search_record.setVisibility(View.GONE);
            tv_clear.setVisibility(View.GONE);
        }
    }

    /**
     * Removes all history rows and hides the clear link. The caller refreshes the list afterwards.
     */
    private void deleteData()
    {
        db = helper.getWritableDatabase();
        db.execSQL("delete from records");
        db.close();
        tv_clear.setVisibility(View.GONE);
    }


    /**
     * Launches the system recognizer in free-form mode with the Taiwan locale tag ("zh-TW") and a
     * spoken prompt. The answer arrives in onActivityResult under REQUEST_CODE.
     */
    private void startVoiceRecognitionActivity()
    {
        // Intent is what you use whenever you want to have something else on your Android smartphone do something for you.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.TAIWAN.toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale.TAIWAN.toLanguageTag());

        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, false);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "請說出您要前往的地方找車位");

        startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the voice request with a successful result is handled; a cancelled or failed
        // recognition leaves the box unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            // Take the first String value the recognition engine thought it heard
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // Takes the first recognizer match. Setting it into the box runs the watcher, so the
            // usual two-second delayed search follows.
            String result = matches.get(0);

            et_SearchParking.setText(result);

        }
    }

    // UPARKING GET ADDRESS Api： 搜尋附近車位的API，會回傳標記點資料
    public void getSearchAddress(String token, String parking_name, String latitude, String longitude)
    {

        // The progress dialog is shown and hidden only while the fragment is visible. Every
        // response path below tries to hide it.
        if (isVisible())
            ((MainActivity) getActivity()).showProgressDialog();


        GovGpsSearchApi mGovGpsSearchApi = new GovGpsSearchApi(getActivity());
        mGovGpsSearchApi.setApiReponseListener(new ApiResponseListener()
        {
            @Override
            public void onCompleted(JSONObject dataJSONObject)
            {
                try
                {
                    // "1" means results and "0" means none. Any other result value leaves the
                    // lists untouched and only hides the dialog.
                    if (dataJSONObject.getString("result").equals("1"))
                    {
                        Gson gson = new Gson();

                        // Gson maps the whole response object onto MyData, including the three
                        // result arrays.
                        MyData mData = gson.fromJson(dataJSONObject.toString(), MyData.class);

                        tv_search_response.setVisibility(View.VISIBLE);
                        if (mData != null)
                        {
                            // An empty section is passed to its adapter as null rather than as the
                            // parsed data.
                            if (mData.getGoogle_address().size() > 0)
                                initGooelgeAddressAdapterView(mData, parking_name);
                            else
                                initGooelgeAddressAdapterView(null, parking_name);

                            if (!is_addParking)
                            {
                                if (mData.getS4c_parking_lot().size() > 0)
                                    initS4cPlotsAdapterView(mData, parking_name);
                                else
                                    initS4cPlotsAdapterView(null, parking_name);


                                if (mData.getS4c_store().size() > 0)
                                    initS4cStoreAdapterView(mData, parking_name);
                                else
                                    initS4cStoreAdapterView(null, parking_name);
                            }
                        }

                        //寫入UParking後台搜尋地址資料表
                        insertDashboardApi(token, et_SearchParking.getText().toString().trim(), false);

                    }
                    else if (dataJSONObject.getString("result").equals("0"))
                    {
                        // A result of "0" hides the results header and resets all three lists,
                        // ignoring is_addParking.
                        tv_search_response.setVisibility(View.GONE);
                        initGooelgeAddressAdapterView(null, parking_name);
                        initS4cPlotsAdapterView(null, parking_name);
                        initS4cStoreAdapterView(null, parking_name);
                    }

                    if (isVisible())
                        ((MainActivity) getActivity()).hideProgressDialog();

                }
                catch (JSONException e)
                {
                    // A response missing "result" lands here; it is logged and the lists stay as
                    // they were.
                    e.printStackTrace();
                    if (isVisible())
                        ((MainActivity) getActivity()).hideProgressDialog();
                }
            }

            @Override
            public void onError(String apiName, String message)
            {
                if (isVisible())
                    ((MainActivity) getActivity()).hideProgressDialog();
            }
        });
        // The API takes longitude before latitude, the reverse of this method's parameter order.
        mGovGpsSearchApi.SearchAllByKeyword_execute(token, longitude, latitude, parking_name);
    }

    //UPARKING GOV GPS：將搜尋地址寫入Uparking後台的資料表
    private void insertDashboardApi(String token, String name, boolean toHomePage)
    {

        // Logs a searched or chosen address. When toHomePage is true, the screen is popped on
        // success and on error alike, so navigation does not depend on the log succeeding. The
        // getActivity check skips this if the fragment has already been detached.
        InsertDashboardApi mInsertDashboardApi = new InsertDashboardApi(getActivity());
        mInsertDashboardApi.setApiReponseListener(new ApiResponseListener()
        {
            @Override
            public void onCompleted(JSONObject dataJSONObject)
            {
                if (toHomePage)
                {
                    if (getActivity() != null)
                        getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void onError(String apiName, String message)
            {
                if (toHomePage)
                {
                    if (getActivity() != null)
                        getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        mInsertDashboardApi.execute(token, name);

    }


    /**
     * Builds a fresh address adapter on each call. A tap reports the entry's coordinates and
     * address with an empty id and false flag, then logs the address with toHomePage true, which
     * pops this screen after the response.
     */
    private void initGooelgeAddressAdapterView(MyData myData, String parking_name)
    {
        if (recycler_google_address != null)
        {
            //建构Adapter物件
            SearchGoogleAddressViewAdapter adapter = new SearchGoogleAddressViewAdapter(getActivity(), myData, parking_name);
            //設定Adapter給RecyclerView
            recycler_google_address.setAdapter(adapter);

            //點選事件的實作
            adapter.setOnItemClickListener(new SearchGoogleAddressViewAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int pos)
                {

                    if (listener != null)
                        listener.onCompeletd(myData.getGoogle_address().get(pos).getLatitude(), myData.getGoogle_address().get(pos).getLongitude(), "",
                                myData.getGoogle_address().get(pos).getAddress(), false);

                    //寫入UParking後台搜尋地址資料表
                    insertDashboardApi(token, myData.getGoogle_address().get(pos).getAddress(), true);
                }
            });

        }
    }

    /**
     * Same flow as the address list, but the parking lot's id is passed to the listener, with the
     * flag false.
     */
    private void initS4cPlotsAdapterView(MyData myData, String parking_name)
    {
        if (recycler_s4c_parking_lot != null)
        {
            //建構Adapter物件
            SearchS4cPlotViewAdapter adapter = new SearchS4cPlotViewAdapter(getActivity(), myData, parking_name);
            //設定Adapter給RecyclerView
            recycler_s4c_parking_lot.setAdapter(adapter);

            //點選事件的實作
            adapter.setOnItemClickListener(new SearchS4cPlotViewAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int pos)
                {

                    if (listener != null)
                        listener.onCompeletd(myData.getS4c_parking_lot().get(pos).getLatitude(), myData.getS4c_parking_lot().get(pos).getLongitude(),
                                myData.getS4c_parking_lot().get(pos).getId(),
                                myData.getS4c_parking_lot().get(pos).getAddress(), false);

                    //寫入UParking後台搜尋地址資料表
                    insertDashboardApi(token, myData.getS4c_parking_lot().get(pos).getAddress(), true);


                }
            });

        }
    }

    /**
     * Same flow for stores. The final true flag lets the listener tell a store pick from an
     * address or parking lot pick.
     */
    private void initS4cStoreAdapterView(MyData myData, String parking_name)
    {
        if (recycler_s4c_store != null)
        {
            //建構Adapter物件
            SearchS4cStoreViewAdapter adapter = new SearchS4cStoreViewAdapter(getActivity(), myData, parking_name);
            //設定Adapter給RecyclerView
            recycler_s4c_store.setAdapter(adapter);

            //點選事件的實作
            adapter.setOnItemClickListener(new SearchS4cStoreViewAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int pos)
                {

                    if (listener != null)
                        listener.onCompeletd(myData.getS4c_store().get(pos).getLatitude(), myData.getS4c_store().get(pos).getLongitude(),
                                myData.getS4c_store().get(pos).getId(),
                                myData.getS4c_store().get(pos).getAddress(), true);

                    //寫入UParking後台搜尋地址資料表
                    insertDashboardApi(token, myData.getS4c_store().get(pos).getAddress(), true);


                }
            });

        }
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // bundle is the object returned by getArguments, so clearing it also empties the
        // fragment's arguments.
        if (bundle != null)
            bundle.clear();
    }

    /**
     * The filter checks each inserted chunk. If it holds any listed symbol, the whole chunk is
     * replaced by "" and nothing is inserted; otherwise null keeps it as typed. Example: pasting
     * "Taipei 101!" inserts nothing, while typing "Taipei" is kept. setFilters replaces any
     * filters the EditText already had.
     */
    public void setEditTextInhibitInputSpeChat(EditText editText)
    {
        InputFilter filter = new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                // The character class covers ASCII and full-width punctuation. It is recompiled on
                // each call to filter.
                String speChat = "[`~!@#$%^&*()+=|{}\':;\',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？＆]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.find())
                    return "";
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
        editText.addTextChangedListener(textWatcher);
        editText.setOnEditorActionListener(this);//这里表示编辑框使用这个Fragment作为回调的监听函数
        editText.requestFocus();
    }

    /**
     * Debounces remote searches. Each edit cancels the pending run and, for non-empty text, posts
     * a new one, so a search starts only after two seconds without edits.
     */
    private TextWatcher textWatcher = new TextWatcher()
    {

        private final long DELAY = 2000; // milliseconds

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Cancels the previous pending search before the text changes.
            handler.removeCallbacks(runnable);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // 取得編輯框的內容
            String tempName = et_SearchParking.getText().toString();
            // 查詢資料
            queryData(tempName);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // For non-empty text, the clear button is shown and a new delayed search is scheduled.
            if (!et_SearchParking.getText().toString().equals(""))
            {
                btnClearSearchText.setVisibility(View.VISIBLE);

                //user維持停留在請求搜尋地址，會一直發送多次服務，所以停留2秒才響應User要找的地址
                runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The box is read when the run fires, not when it was posted, so the saved
                        // and searched term is the latest text.
                        if (!hasData(et_SearchParking.getText().toString().trim()))
                        {
                            insertData(et_SearchParking.getText().toString().trim());
                        }
                        getSearchAddress(token, et_SearchParking.getText().toString().trim(), latitude, longitude);
                    }
                };
                handler.postDelayed(runnable, DELAY);

            }
            else
            {
                // When the box is empty no new run is posted, so the cancelled one stays
                // cancelled. All three lists get null data and the results header and clear button
                // are hidden.
                initGooelgeAddressAdapterView(null, et_SearchParking.getText().toString().trim());
                initS4cPlotsAdapterView(null, et_SearchParking.getText().toString().trim());
                initS4cStoreAdapterView(null, et_SearchParking.getText().toString().trim());
                tv_search_response.setVisibility(View.GONE);

                btnClearSearchText.setVisibility(View.GONE);

            }
        }


    };

    /**
     * Returns true for every action id, so the keyboard action is always consumed here.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        doWhichOperation(actionId);
        return true;
    }

    /**
     * Only IME_ACTION_SEARCH does anything. It cancels the pending debounced run and searches at
     * once; unlike the delayed path, it does not save the term to history.
     */
    private void doWhichOperation(int actionId)
    {
        switch (actionId)
        {
            case EditorInfo.IME_ACTION_SEARCH:
                if (handler != null && runnable != null)
                    handler.removeCallbacks(runnable);
                getSearchAddress(token, et_SearchParking.getText().toString().trim(), latitude, longitude);
                break;
        }
    }

    /**
     * Set by the host before results are tapped. Without it, taps still log the address and pop
     * the screen.
     */
    public void setListener(GoogleMapSearchListener _listener)
    {
        listener = _listener;
    }
}
