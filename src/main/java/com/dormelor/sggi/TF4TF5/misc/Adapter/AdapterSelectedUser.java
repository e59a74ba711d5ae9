package com.dormelor.sggi.TF4TF5.misc.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.model.UserDetails;

import java.util.ArrayList;

/**
 * The type Adapter selected user.
 */
public class AdapterSelectedUser extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Typeface tf = null;
    /**
     * The Original data.
     */
    public ArrayList<UserDetails> originalData = null;
    /**
     * Each list has its own listener, set through setClickListener.
     */
    private ItemClickListener clickListener;
    private RemoveClickListner mListner;

    private Context mContext;

    /**
     * The interface Remove click listner.
     */
    public interface RemoveClickListner {
        /**
         * On remove click.
         *
         * @param sgID       the sg id
         * @param employeeID the employee id
         */
        void OnRemoveClick(String sgID, String employeeID,String userName, String userFunction);
    }

    /**
     * Instantiates a new Adapter selected user.
     *
     * @param act        the act
     * @param dataList   the data list
     * @param typeFace   the type face
     * @param listner    the listner
     */
    public AdapterSelectedUser(Context act, ArrayList<UserDetails> dataList, Typeface typeFace, RemoveClickListner listner) {
        originalData = dataList;
        mContext = act;
        tf = typeFace;
        mListner = listner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_added_person, parent, false);
        return new CustomViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Shown as "name (SGID)", e.g. "Ann (123)".
        final String sgName = originalData.get(position).getUserName() + " (" + originalData.get(position).getSGID() + ")";
        ((CustomViewHolder) holder).lbUser.setText(sgName);
        ((CustomViewHolder) holder).lbUserFunction.setText(originalData.get(position).getUserFunction());
        ((CustomViewHolder) holder).imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's current position, not the one captured when it was bound: after an
                // earlier removal and before the rebind that one can point at a different row.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The listener is told before the row is removed so it still reads the entry's
                // fields.
                mListner.OnRemoveClick(originalData.get(position).getSGID(), originalData.get(position).getEmployeeID(), originalData.get(position).getUserName(), originalData.get(position).getUserFunction());

                originalData.remove(position);
                notifyItemRemoved(position);
                // Refreshing the whole list rebinds every row, so each row picks up its new
                // position.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return (originalData != null) ? originalData.size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected RelativeLayout loUser;
        protected TextView lbUser, lbUserFunction;
        protected ImageView imgDelete;

        public CustomViewHolder(View itemView) {
            super(itemView);
            loUser = (RelativeLayout) itemView.findViewById(R.id.loUser);
            lbUser = (TextView) itemView.findViewById(R.id.lbUser);
            lbUserFunction = (TextView) itemView.findViewById(R.id.lbUserFunction);
            imgDelete = (ImageView) itemView.findViewById(R.id.checkBoxDelete);
            loUser.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // getAdapterPosition reads the current position, which can differ from the one
                // captured at bind time.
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
}
