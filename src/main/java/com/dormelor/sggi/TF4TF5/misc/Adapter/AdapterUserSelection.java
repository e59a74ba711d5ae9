package com.dormelor.sggi.TF4TF5.misc.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.model.UserDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Adapter user selection.
 */
public class AdapterUserSelection extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Typeface tf = null;
    /**
     * The Original data.
     */
    public List<UserDetails> originalData = null;
    /**
     * The Filter list.
     */
    public List<UserDetails> filterList = null;
    /**
     * The Checked items.
     */
    List<String> checkedItems = new ArrayList<>();
    /**
     * Each list has its own listener, set through setClickListener.
     */
    private ItemClickListener clickListener;

    private Context mContext;

    /**
     * Instantiates a new Adapter user selection.
     *
     * @param act      the act
     * @param dataList the data list
     * @param typeFace the type face
     */
    public AdapterUserSelection(Context act, ArrayList<UserDetails> dataList, Typeface typeFace) {
        originalData = dataList;
        // Both names start as the same list object, not a copy.
        filterList = originalData;
        mContext = act;
        tf = typeFace;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_user_selection, parent, false);
        return new CustomViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Binding and count read originalData, so filterList has no effect on what is shown.
        final String userName = originalData.get(position).getUserName() + " (" + originalData.get(position).getSGID() + ")";
        ((CustomViewHolder) holder).lbUserName.setText(userName);
        ((CustomViewHolder) holder).lbUserFunction.setText(originalData.get(position).getUserFunction());
    }

    @Override
    public int getItemCount() {
        return (originalData != null) ? originalData.size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected RelativeLayout loUser;
        protected TextView lbUserName, lbUserFunction;

        /**
         * Never assigned in the constructor, so it stays null.
         */
        protected CheckBox cbSelect;
        public CustomViewHolder(View itemView) {
            super(itemView);
            loUser = (RelativeLayout) itemView.findViewById(R.id.loUser);
            lbUserName = (TextView) itemView.findViewById(R.id.lbUserName);
            lbUserFunction = (TextView) itemView.findViewById(R.id.lbUserFunction);
            loUser.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * The interface Item click listener.
     */
    public interface ItemClickListener {
        /**
         * On click.
         *
         * @param view the view
         * @param position the position
         */
        void onClick(View view, int position);
    }

    /**
     * Sets click listener.
     *
     * @param itemClickListener the item click listener
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Selected lists list.
     *
     * @return the list
     */
    public List<String> selectedLists(){
        // Returns the live list; nothing in this adapter adds to it, so it stays empty unless the
        // caller fills it.
        return checkedItems;
    }
}
