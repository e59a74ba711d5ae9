/*
 * Abstract base for list screens. It installs the toolbar, sets up a vertical RecyclerView and
 * posts a JSON request together with the stored access token. A non-empty reply goes to the
 * subclass's handleResponseResult and then plays a short hint animation; an empty reply shows the
 * no-data layout. Subclasses supply the layout through getLayoutId and read the list through
 * getRecycleView.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPost;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityListBase extends BaseActivity {

    private RecyclerView recyclerViewReviewList;
    private ImageView navHelperImg;
    private LinearLayout ll_no_data;
    private FrameLayout parentframelayout;

    /**
     * Forwards the layout request to the abstract getLayoutId so each subclass names its own
     * layout.
     */
    @Override
    protected int getLayoutResourceId() {
        return getLayoutId();
    }

    public abstract int getLayoutId();

    /**
     * The view lookups follow super.onCreate and expect the layout to contain my_toolbar,
     * recyclerView, navHelperImg, ll_no_data and parentframelayout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        recyclerViewReviewList = findViewById(R.id.recyclerView);
        navHelperImg = findViewById(R.id.navHelperImg);
        ll_no_data = findViewById(R.id.ll_no_data);
        parentframelayout = findViewById(R.id.parentframelayout);
        initRecycleView(recyclerViewReviewList, this);
    }

    /**
     * Call this after onCreate, which installs my_toolbar as the action bar.
     */
    public void setToolBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Vertical list; setHasFixedSize is false because changes to the item count may change the
     * list's size.
     */
    public void initRecycleView(RecyclerView recyclerViewReviewList, Context context) {
        recyclerViewReviewList.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewReviewList.setHasFixedSize(false);
        recyclerViewReviewList.setNestedScrollingEnabled(false);
    }

    /**
     * Receives the raw response body; it is called only when the body is non-empty.
     */
    public abstract void handleResponseResult(String result);

    /**
     * The progress indicator is shown before the request and dismissed in the callback on either
     * path. If building or starting the task throws, it is dismissed there instead. The task gets
     * the URL, the JSON body and the access token, in that order.
     */
    public void getReviewJsonResponse(String url, JSONObject jsonObject){
        try{
            Utility.showProgress(this);
            HttpAsyncTaskPost sendToServer = new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                @Override
                public void processFinish(String result) throws JSONException {
                    if (result.length() > 0) {
                        handleResponseResult(result);
                        animateIndicator();
                    } else {
                        showNoDataLayout();
                    }
                    Utility.dismissProgress();
                }
            });

            sendToServer.execute(url, jsonObject.toString(), SharedPrefManager.getJWTAccessToken());
        }catch (Exception e){ Utility.dismissProgress(); }
    }

    public RecyclerView getRecycleView(){
        return recyclerViewReviewList;
    }

    /**
     * Slides the helper image 30 px left and back. A repeat count of 4 with REVERSE gives five 600
     * ms passes, 3000 ms in all after a 1000 ms delay, and the image is visible only while the
     * animation runs.
     */
    private void animateIndicator(){
        ObjectAnimator imageViewObjectAnimator = ObjectAnimator.ofFloat(navHelperImg, View.TRANSLATION_X, -30);
        imageViewObjectAnimator.setRepeatCount(4);
        imageViewObjectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        imageViewObjectAnimator.setDuration(600);
        imageViewObjectAnimator.setStartDelay(1000);
        imageViewObjectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                navHelperImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                imageViewObjectAnimator.cancel();
                navHelperImg.setVisibility(View.GONE);
            }
        });
        imageViewObjectAnimator.start();
    }

    public void showNoDataLayout() {
        ll_no_data.setVisibility(View.VISIBLE);
    }

    public void hideNoDataLayout() {
        ll_no_data.setVisibility(View.GONE);
    }
}
