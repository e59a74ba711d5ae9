/*
 * Lists pending tags in tf_item_layout rows and lets a text query narrow them by submitter name.
 * Two lists are kept: pendingTagsList holds every tag, and pendingTagsListFiltered is what
 * binding, the row count and click positions refer to. Both start as the same list. getFilter
 * matches in performFiltering off the UI thread, then publishResults swaps the shown list and
 * redraws all rows. Row clicks go to the Context, which must implement ReviewItemClickListener.
 */
package com.dormelor.sggi.TF4TF5.misc.Adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.model.PendingTags;

import java.util.ArrayList;
import java.util.List;

public class TFReviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private static final String TAG = TFReviewListAdapter.class.getSimpleName();
    private Context context;
    private List<PendingTags> pendingTagsList;
    /**
     * Starts as the same object as pendingTagsList, so every tag is shown until a filter runs.
     */
    private List<PendingTags> pendingTagsListFiltered;

    public TFReviewListAdapter(Context context, List<PendingTags> pendingTagsList) {
        this.pendingTagsList = pendingTagsList;
        this.context = context;
        this.pendingTagsListFiltered = pendingTagsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflating recycler item view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tf_item_layout, parent, false);
        return new ItemViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Rows are read from the filtered list, so positions here match what is on screen, not the
        // full list.
        final PendingTags pendingTags = pendingTagsListFiltered.get(position);
        ((ItemViewHolder) holder).tv_incident.setText(pendingTags.getIncident().trim());
        ((ItemViewHolder) holder).tv_action.setText(pendingTags.getAction());
        ((ItemViewHolder) holder).tv_priority.setText(pendingTags.getPriority());
        ((ItemViewHolder) holder).tv_submit_by.setText(pendingTags.getSubmitBy().trim());

        // Odd positions get list_item_background and even ones the alternate. Positions count
        // within the filtered list, so shading still alternates after a search.
        if (position % 2 == 1) {
            ((ItemViewHolder)holder).constraint_root_layout.setBackgroundColor(context.getResources().getColor(R.color.list_item_background));
        } else {
            ((ItemViewHolder) holder).constraint_root_layout.setBackgroundColor(context.getResources().getColor(R.color.list_item_background_alternate));
        }

        SpannableString content = new SpannableString(pendingTags.getRefno());
        // The underline covers the whole reference number, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, pendingTags.getRefno().length(), 0);
        ((ItemViewHolder) holder).tv_ref_no.setText(content);

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<PendingTags> filtered;
                // An empty query brings back the full list object itself rather than a copy.
                if (charString.isEmpty()) {
                    filtered = pendingTagsList;
                } else {
                    List<PendingTags> filteredList = new ArrayList<>();
                    for (PendingTags row : pendingTagsList) {
                        // match on the submitter name
                        if (row.getSubmitBy().trim().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    // Only publishResults, on the UI thread, swaps the list the rows are read from.
                    filtered = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                // results.values carries the chosen list over to publishResults.
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                pendingTagsListFiltered = (ArrayList<PendingTags>) results.values;
                 for(PendingTags pt:pendingTagsListFiltered)
                 {
                     Log.d("FilteredData",pt.getSubmitBy().toLowerCase().trim());
                 }
                // A full refresh is used because any number of rows may have appeared or gone.
                notifyDataSetChanged();
            }
        };
    }


    private PendingTags getItem(int position) {
        return pendingTagsList.get(position);
    }

    @Override
    public int getItemCount() {
        // Row count follows the filtered list, e.g. 10 tags with 3 matching gives 3 rows.
        return pendingTagsListFiltered.size();
    }

    /**
     * Implemented by the hosting Context, which ItemViewHolder.onClick casts to this type.
     */
    public interface ReviewItemClickListener {
        void onRefItemClick(View view, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        ConstraintLayout constraint_root_layout;
        TextView tv_ref_no;
        TextView tv_incident;
        TextView tv_action;
        TextView tv_priority;
        TextView tv_submit_by;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.constraint_root_layout = itemView.findViewById(R.id.constraint_root_layout);
            this.tv_ref_no = itemView.findViewById(R.id.tv_ref_no);
            this.tv_incident = itemView.findViewById(R.id.tv_incident);
            this.tv_action = itemView.findViewById(R.id.tv_action);
            this.tv_priority = itemView.findViewById(R.id.tv_priority);
            this.tv_submit_by = itemView.findViewById(R.id.tv_submit_by);
            itemView.setOnClickListener(this);
        }

        /**
         * The position passed refers to the filtered list, not pendingTagsList. The context must
         * implement ReviewItemClickListener or the cast throws ClassCastException.
         */
        @Override
        public void onClick(View view) {
            ((ReviewItemClickListener) context).onRefItemClick(view, getAdapterPosition());
        }
    }


}
