/*
 * An exit screen with Yes/No buttons above a three-column grid of other apps fetched from a
 * server. When a network is available, onCreate sends one Volley GET. Its JSON reply is parsed
 * into appList, and only then is the adapter built and attached. Tapping a tile opens that app's
 * store page by package name, and the request queue is stopped in onDestroy.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.norvetra.hero.mask.photo.editor.linamakram.Idea.IdeaItem;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.adapter.MoreAppsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitMoreApp extends AppCompatActivity implements View.OnClickListener, MoreAppsAdapter.OnItemClickListener {

    public MoreAppsAdapter adapter;
    TextView yesButton, noButton;
    private RecyclerView recyclerView;
    private Activity activity;
    private ArrayList<IdeaItem> appList;
    // Stopped with the screen, so its dispatcher threads end.
    private RequestQueue requestQueue;

    /**
     * Back is ignored, so the screen can only be left through Yes or No.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Yes only closes this screen.
            case R.id.tvYes:
                finish();
                break;
            case R.id.tvNo:
                // Starts SplashActivity and closes this screen, so exit screens do not stack.
                intent = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actvity_exitmoreapps);
        activity = this;

        yesButton = (TextView) findViewById(R.id.tvYes);
        yesButton.setOnClickListener(this);
        noButton = (TextView) findViewById(R.id.tvNo);
        noButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The grid has three columns.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Half the inline padding on the left and right edges of the list.
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

        // Offline, no request is sent and no adapter is attached, so the grid stays empty.
        if (ImageUtils.isNetworkAvailable(activity)) {
            loadMoreApps();
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadMoreApps() {

        appList = new ArrayList<>();
        // The base address comes from the "app_list_server" preference, or the default, and
        // "apps.php" is appended directly, so a stored base must end with a slash.
        String url = ImageUtils.getStringPref(activity, "app_list_server", "https://moreapps.example/moreapps/") + "apps.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("response -->  " + response);

                            JSONObject jsonObject = new JSONObject(response);
                            // optJSONArray gives null when the key is missing or not an array;
                            // then length() throws, the catch below only prints it, and the grid
                            // stays empty.
                            JSONArray jsonArray = jsonObject.optJSONArray("WildPhotoEditor");

                            System.out.println("jsonArray -->  " + jsonArray);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject appJson = jsonArray.getJSONObject(i);
                                // optString gives an empty string for any missing field; the
                                // constructor takes name, logo, package and image in that order.
                                appList.add(new IdeaItem(appJson.optString("name"), appJson.optString("logo"), appJson.optString("package"), appJson.optString("image")));
                            }

                            // The adapter is built once, after every item has been parsed.
                            setupRecyclerView();

                        } catch (Exception e) {
                            System.out.println("response --> " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        System.out.println("response --> " + volleyError.getMessage());
                    }
                });

        // A 60,000 ms timeout, one retry, and a backoff multiplier of 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // A new queue is made per call; loadMoreApps runs only once, from onCreate.
        requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Null when the screen opened offline, since no queue was made then.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void setupRecyclerView() {
        adapter = new MoreAppsAdapter(activity, appList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes appList, the same list given to the adapter, so tile and entry line
        // up.
        String packageName = appList.get(position).getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the store's details page for that package id with whatever app handles
        // ACTION_VIEW.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }
}
