/*
 * Holds the fragments of a paged tab layout in the order they are added and builds the custom view
 * for each tab. Callers add fragments with addFragment before the pager asks for pages, since
 * getItem and getCount read only that list. prepareTabView labels tabs by user function: "O" has
 * one My Tags tab, and any other value has For Review then My Tags.
 */
package com.dormelor.sggi.TF4TF5.misc.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dormelor.sggi.TF4TF5.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterViewPager extends FragmentStatePagerAdapter {

    /**
     * Order of addition is the page order, so getItem(0) returns the first fragment added.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private Context context;
    private String taskTotal = null;
    private String reviewTotal = null;

    public AdapterViewPager(FragmentManager manager, Context context, String tTotal, String rTotal) {
        super(manager);
        this.context = context;
        taskTotal = tTotal;
        reviewTotal = rTotal;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    public void addFragment(Fragment fragment) {
        fragmentList.add(fragment);
    }


    /**
     * userFunction must be non-null, as it is compared with equalsIgnoreCase.
     */
    public View prepareTabView(int pos, String userFunction) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_middle_tab, null);
        TextView tabText = (TextView) view.findViewById(R.id.tag_text);
        TextView tabCount = (TextView) view.findViewById(R.id.tag_count);
        // A position with no case, such as 1 for "O", keeps the layout's own text. In every case
        // the count is filled in but then hidden.
        if (userFunction.equalsIgnoreCase("O")) {
            switch (pos) {
                case 0:
                    tabText.setText(this.context.getString(R.string.MyTags));
                    tabCount.setText(taskTotal);
                    tabCount.setVisibility(View.GONE);
                    break;
            }
        } else {
            switch (pos) {
                case 0:
                    tabText.setText(this.context.getString(R.string.ForReview));
                    tabCount.setText(taskTotal);
                    tabCount.setVisibility(View.GONE);
                    break;
                case 1:
                    tabText.setText(this.context.getString(R.string.MyTags));
                    tabCount.setText(reviewTotal);
                    tabCount.setVisibility(View.GONE);
                    break;
            }
        }

        return view;
    }

}
