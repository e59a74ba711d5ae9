package com.dormelor.sggi.TF4TF5.misc.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.model.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Adapter popup.
 */
public class AdapterPopup extends BaseAdapter {

    /**
     * This adapter's own inflater, from the activity it was made for.
     */
    private LayoutInflater inflater = null;
    private Typeface tf = null;
    private Activity activity;
    private List<Dialog> originalData = null;

    /**
     * Instantiates a new Adapter popup.
     *
     * @param act        the act
     * @param dataList   the data list
     * @param typeFace the type face
     */
    public AdapterPopup(Activity act, ArrayList<Dialog> dataList, Typeface typeFace) {
        activity = act;
        // The list is held, not copied; later changes to it show up on the next refresh.
        originalData = dataList;
        tf = typeFace;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return originalData.size();
    }

    public Object getItem(int position) {
        return originalData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // The view object for the cell
        View view = convertView;

        // Recycled rows are reused, so both text fields are set again on every call.
        if (view == null)
            view = inflater.inflate(R.layout.list_popup_item, null);

        TextView name = (TextView) view.findViewById(R.id.name);
        TextView code = (TextView) view.findViewById(R.id.code);

        name.setText(originalData.get(position).getText());
        name.setTypeface(tf);

        code.setText(originalData.get(position).getCode());

        return view;
    }
}
