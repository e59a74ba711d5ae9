/*
 * Shows pending environment event tags as RecyclerView rows, one inflated ev_item_layout per
 * entry. onBindViewHolder passes each entry and its position to ItemViewHolder.bindData. bindData
 * fills the text fields, alternates the row background by position parity and underlines the
 * reference number. Row clicks go to the Context given to the constructor, which must implement
 * EVReviewItemClickListener. The caller's list is kept by reference, so changes to it show only
 * after the adapter is notified.
 */
package com.dormelor.sggi.TF4TF5.misc.Adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.model.PendingEnviormentEventTags;

import java.util.List;

public class EVReviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = EVReviewListAdapter.class.getSimpleName();
	private Context context;
	/**
	 * Row count and row data both come from this list.
	 */
	private List<PendingEnviormentEventTags> pendingEnviormentEventTagsList;

	public EVReviewListAdapter(Context context, List<PendingEnviormentEventTags> pendingEnviormentEventTagsList) {
		this.pendingEnviormentEventTagsList = pendingEnviormentEventTagsList;
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// inflating recycler item view
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.ev_item_layout, parent, false);
		return new ItemViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		((ItemViewHolder) holder).bindData(pendingEnviormentEventTagsList.get(position), position);
	}


	private PendingEnviormentEventTags getItem(int position) {
		return pendingEnviormentEventTagsList.get(position);
	}

	@Override
	public int getItemCount() {
		return pendingEnviormentEventTagsList.size();
	}

	/**
	 * The hosting Context implements this; ItemViewHolder.onClick casts the context to this type.
	 */
	public interface EVReviewItemClickListener {
		void onEVItemClick(View view, int position);
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


		ConstraintLayout ev_constraint_root_layout;
		TextView tv_ref_no;
		TextView tv_incident_date;
		TextView tv_incident_title;
		TextView tv_incident_type;
		TextView tv_priority;
		TextView tv_captured_by;


		ItemViewHolder(View itemView) {
			super(itemView);
			ev_constraint_root_layout = itemView.findViewById(R.id.ev_constraint_root_layout);
			tv_ref_no = itemView.findViewById(R.id.tv_ref_no);
			tv_incident_date = itemView.findViewById(R.id.tv_incident_date);
			tv_incident_title = itemView.findViewById(R.id.tv_incident_title);
			tv_incident_type = itemView.findViewById(R.id.tv_incident_type);
			tv_priority = itemView.findViewById(R.id.tv_priority);
			tv_captured_by = itemView.findViewById(R.id.tv_captured_by);
			// The holder handles its own click so it can report the row's current adapter
			// position.
			itemView.setOnClickListener(this);
		}

		void bindData(final PendingEnviormentEventTags pendingEnviormentEventTags, final int position) {
			// trim strips surrounding whitespace from the date, so getIncidentDate must not return
			// null here.
			tv_incident_date.setText(pendingEnviormentEventTags.getIncidentDate().trim());
			tv_incident_title.setText(pendingEnviormentEventTags.getIncidentTitle());
			tv_priority.setText(pendingEnviormentEventTags.getPeriority());
			tv_incident_type.setText(pendingEnviormentEventTags.getIncidentType());
			tv_captured_by.setText(pendingEnviormentEventTags.getCapturedBy());
			// Odd positions get list_item_background and even ones the alternate, e.g. 0
			// alternate, 1 list_item_background, 2 alternate. Both branches set a color, so a
			// recycled view never keeps the previous row's shade.
			if (position % 2 == 1) {
				ev_constraint_root_layout.setBackgroundColor(context.getResources().getColor(R.color.list_item_background));
			} else {
				ev_constraint_root_layout.setBackgroundColor(context.getResources().getColor(R.color.list_item_background_alternate));
			}
			SpannableString content = new SpannableString(pendingEnviormentEventTags.getRefno());
			// The underline spans the whole reference number, from index 0 to its length, e.g.
			// 0..6 for a 6-character number.
			content.setSpan(new UnderlineSpan(), 0, pendingEnviormentEventTags.getRefno().length(), 0);
			tv_ref_no.setText(content);
		}

		/**
		 * getAdapterPosition gives the row's position at click time, not at bind time, so it stays
		 * right after items move. The context must implement EVReviewItemClickListener or the cast
		 * throws ClassCastException.
		 */
		@Override
		public void onClick(View view) {
			((EVReviewItemClickListener) context).onEVItemClick(view, getAdapterPosition());
		}
	}

}
